// J4: the supplier capacity calendar lookups, first without and then with a creating org.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.SupplierCapacityFormPlugin;

public class SupplierCapacityFormPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        Store.insert("mpdm_calendar", "number", "CAL-A", "createorg", org);
        Store.insert("mpdm_calendar", "number", "CAL-B", "createorg", Store.insert("bos_org", "name", "Plant B"));
        // Plant A created CAL-A and Plant B created CAL-B. The first lookup runs before createorg
        // is set, and the next line prints whether it was cancelled.
        FormView form = FormView.open("mrp_suppliercapacity", new SupplierCapacityFormPlugin());
        System.out.println("calendar lookup without org cancelled: " + form.openLookup("calendar").isCancel());
        form.setValue("createorg", org.getPkValue());
        // With createorg set to Plant A, the offered calendar numbers show whether CAL-B is left
        // out.
        FormView.lookupRows(form.openLookup("calendar")).forEach(r -> System.out.println("offered       " + r.getString("number")));
        Example.show(form);
    }
}
