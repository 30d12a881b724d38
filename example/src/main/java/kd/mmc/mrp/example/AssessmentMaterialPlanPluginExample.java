// J2: the lookups of the material supply assessment plan: material types of the MRP parameters' group standard,
// and supply capacities of the demand orgs.
package kd.mmc.mrp.example;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.AssessmentMaterialPlanPlugin;

public class AssessmentMaterialPlanPluginExample {
    public static void run() {
        Store.reset();
        // Only Plant A gets the parameter entry below, which sets material group standard 7. Plant
        // B is later used to see how the lookup behaves without one.
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject other = Store.insert("bos_org", "name", "Plant B");
        Host.PARAMS.put("appparam.0MBBBZ1L5IAW." + org.getPkValue(), Collections.singletonMap("materialgroupstandard", Collections.singletonMap("id", 7L)));
        // Two groups under standards 7 and 8, so the `materialtype` lookup shows whether it
        // filters by Plant A's standard.
        Store.insert("bd_materialgroup", "number", "G-STD7", "standard", 7L);
        Store.insert("bd_materialgroup", "number", "G-STD8", "standard", 8L);
        // One supply capacity per org; only Plant A's org is used as a demand org below.
        Store.insert("mrp_suppliercapacity", "createorg", org);
        Store.insert("mrp_suppliercapacity", "createorg", other);

        FormView form = FormView.open("mrp_materialplan", new AssessmentMaterialPlanPlugin());
        form.setValue("createorg", org.getPkValue());
        BeforeF7SelectEvent types = form.openLookup("materialtype");
        System.out.println("materialtype  custom=" + types.getFormShowParameter().getCustomParams());
        FormView.lookupRows(types).forEach(r -> System.out.println("offered       " + r.getString("number")));
        // The first entry row gets Plant A as its demand org and the second stays empty, so the
        // capacity lookup sees one filled and one blank row.
        int row = form.getModel().createNewEntryRow("orgentryentity");
        form.getModel().setValue("entrydemandorg", org.getPkValue(), row);
        form.getModel().createNewEntryRow("orgentryentity");
        FormView.lookupRows(form.openLookup("supplycapacity")).forEach(r -> System.out.println("capacity of   " + r.get("createorg.name")));
        // After switching to Plant B, which has no parameter entry, the printed `isCancel` shows
        // whether the lookup is refused.
        form.setValue("createorg", other.getPkValue());
        System.out.println("materialtype for Plant B cancelled: " + form.openLookup("materialtypeonlylt").isCancel());
        Example.show(form);
    }
}
