/*
 * Checks that the material supply assessment plan filters its lookups by the chosen create org.
 * Material types are filtered by the group standard in that org's MRP app parameter. Supplier
 * capacities are filtered by the demand orgs of the org entry rows. Store.reset runs before each
 * test, so records inserted by one test do not reach the next.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The lookups of the material supply assessment plan. */
class AssessmentMaterialPlanPluginTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void materialTypesFollowTheGroupStandardAndCapacitiesTheDemandOrgs() {
        DynamicObject a = Store.insert("bos_org", "name", "A");
        DynamicObject b = Store.insert("bos_org", "name", "B");
        // The key is built from appparam, the MRP app id and org A's id; org B gets no entry, and
        // the last step relies on that.
        Host.PARAMS.put("appparam.0MBBBZ1L5IAW." + a.getPkValue(), Collections.singletonMap("materialgroupstandard", Collections.singletonMap("id", 7L)));
        Store.insert("bd_materialgroup", "number", "G7", "standard", 7L);
        Store.insert("bd_materialgroup", "number", "G8", "standard", 8L);
        Store.insert("mrp_suppliercapacity", "number", "CA", "createorg", a);
        Store.insert("mrp_suppliercapacity", "number", "CB", "createorg", b);
        FormView form = FormView.open("mrp_materialplan", new AssessmentMaterialPlanPlugin());
        form.setValue("createorg", a.getPkValue());

        // Only G7 is listed because G8's standard is 8, not the 7 held in A's parameter.
        BeforeF7SelectEvent types = form.openLookup("materialtype");
        assertEquals(Boolean.TRUE, types.getFormShowParameter().getCustomParam("isIncludeAllSub"));
        assertEquals(Collections.singletonList("G7"), numbers(types));

        // Of the two rows, only the first has demand org A; the second row is blank, so only CA,
        // created by A, is expected.
        form.getModel().createNewEntryRow("orgentryentity");
        form.getModel().setValue("entrydemandorg", a.getPkValue(), 0);
        form.getModel().createNewEntryRow("orgentryentity");
        assertEquals(Collections.singletonList("CA"), numbers(form.openLookup("supplycapacity")));

        // B has no parameter, so the lookup is cancelled and a tip is shown instead.
        form.setValue("createorg", b.getPkValue());
        assertTrue(form.openLookup("materialtype").isCancel());
        assertEquals(Collections.singletonList("tip: 请在“系统参数>制造云>物料需求计划”下维护物料供应评估方案物料分类标准设置。"), form.notifications);
    }

    private static List<String> numbers(BeforeF7SelectEvent e) {
        return FormView.lookupRows(e).stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }
}
