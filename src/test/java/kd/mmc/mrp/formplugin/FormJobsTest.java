/*
 * Opens five small forms and one list through FormView with their plug-ins and checks one
 * behaviour of each. The plan list must hide a single record with a fixed id. Calendar lookups are
 * limited to the creating org. CPS plan type A locks fields. The advanced replacement form will
 * not open without a licence. The supply-demand range form hands back its id and label after
 * saving. Store.reset before every test keeps the rows of one test away from the next.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.cps.CpsPlanEditPlugin;
import kd.mmc.mrp.formplugin.license.LicenseAdvancedReplaceCheckPlugin;
import kd.mmc.mrp.formplugin.supdem.SupDemRangeNewFormPlugin;

/** The plug-ins of small forms, run through the stand-in host. */
class FormJobsTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void assessmentPlanListHidesTheFixedRecord() {
        Store.insert("mrp_materialplan", "id", 2157497166455669760L, "number", "FIXED");
        Store.insert("mrp_materialplan", "number", "P1");
        FormView list = FormView.openList("mrp_materialplan", new AssessmentPlanListPlugin());
        // Only the row carrying that fixed id is hidden; P1, inserted without an id, stays in the
        // list.
        assertEquals(Collections.singletonList("P1"), list.listRows().stream().map(r -> r.getString("number")).collect(Collectors.toList()));
    }

    @Test
    void supplierCapacityCalendarsAreThoseOfTheCreatingOrg() {
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        Store.insert("mpdm_calendar", "number", "CAL-A", "createorg", org);
        Store.insert("mpdm_calendar", "number", "CAL-B", "createorg", Store.insert("bos_org", "name", "Plant B"));
        FormView form = FormView.open("mrp_suppliercapacity", new SupplierCapacityFormPlugin());

        // Before createorg is set the lookup is cancelled, and the tip asking for the creating org
        // is the only notification.
        BeforeF7SelectEvent none = form.openLookup("calendar");
        assertTrue(none.isCancel());
        assertEquals(Collections.singletonList("tip: 请先录入“创建组织”。"), form.notifications);

        form.setValue("createorg", org.getPkValue());
        // The header calendar and the entry calendar share one filter: with Plant A as creator
        // only CAL-A is offered, and CAL-B of Plant B is left out.
        for (String field : new String[] {"calendar", "entrycalendar"}) {
            List<DynamicObject> offered = FormView.lookupRows(form.openLookup(field));
            assertEquals(Collections.singletonList("CAL-A"), offered.stream().map(r -> r.getString("number")).collect(Collectors.toList()));
        }
    }

    @Test
    void cpsPlanTypeALocksFieldsAndOtherTypesUnlockThem() {
        FormView form = FormView.open("mrp_cpsplan", new CpsPlanEditPlugin());
        // isyield is set before the type so the test can see type A reset it to false, along with
        // cpstype A, releasemode 0, a disabled cpstype and a hidden pentryentity.
        form.setValue("isyield", true);
        form.setValue("cpsplantype", "A");
        assertEquals("A", form.getModel().getValue("cpstype"));
        assertEquals(false, form.getModel().getValue("isyield"));
        assertEquals("0", form.getModel().getValue("releasemode"));
        assertEquals(false, form.enabled.get("cpstype"));
        assertEquals(false, form.visible.get("pentryentity"));

        // Switching to type B re-enables and shows the locked fields but keeps the cpstype value A
        // that type A had set.
        form.setValue("cpsplantype", "B");
        assertEquals(true, form.enabled.get("cpstype"));
        for (String key : new String[] {"isyield", "islossrate", "iskeypart", "releasemode", "wipbillfields", "pentryentity"}) {
            assertEquals(true, form.visible.get(key), key);
        }
        assertEquals("A", form.getModel().getValue("cpstype"));
    }

    @Test
    void advancedReplacementFormDoesNotOpenWithoutLicence() {
        FormView form = FormView.open("mrp_advreplace", new LicenseAdvancedReplaceCheckPlugin());
        assertFalse(form.opened);
        // The cancel message names the feature in readable text and never shows the licence code
        // PRO_MMC_AS; the licence notice form is shown in place of the form.
        assertTrue(form.cancelMessage.contains("高级替代"), form.cancelMessage);
        assertFalse(form.cancelMessage.contains("PRO_MMC_AS"));
        assertEquals("bos_licensenotice", form.shownForms.get(0).getFormId());
    }

    @Test
    void supplyDemandRangeReturnsItsIdAndLabelAfterSave() {
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        FormView form = open(org);
        // The org id goes in as a string custom parameter, and the form loads it into the org
        // field as a full record.
        assertEquals(org.getPkValue(), ((DynamicObject) form.getModel().getValue("org")).getPkValue());
        form.setValue("billno", "R-001");
        form.doOperation("save");
        Map<?, ?> returned = (Map<?, ?>) form.returnedData;
        assertEquals(form.getModel().getDataEntity().getPkValue(), returned.get("id"));
        // The returned label joins the bill number and the org name with a hyphen: R-001 and Plant
        // A give R-001-Plant A.
        assertEquals("R-001-Plant A", returned.get("billno"));
        assertTrue(form.closed);
        assertEquals("R-001", Store.load("mrp_supdem_rangenew", returned.get("id")).getString("billno"));
    }

    @Test
    void supplyDemandRangeStaysOpenWhenSaveGivesNoKey() {
        FormView form = open(Store.insert("bos_org", "name", "Plant A"));
        // Replacing the save result with an empty OperationResult gives no saved key, so the form
        // returns nothing and stays open.
        form.operationResults.put("save", v -> new OperationResult());
        form.doOperation("save");
        assertNull(form.returnedData);
        assertFalse(form.closed);
    }

    private static FormView open(DynamicObject org) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_supdem_rangenew");
        p.setCustomParam("org", String.valueOf(org.getPkValue()));
        return FormView.open(p, new SupDemRangeNewFormPlugin(), null);
    }
}
