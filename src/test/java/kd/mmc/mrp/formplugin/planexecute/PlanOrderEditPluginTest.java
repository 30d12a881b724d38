/*
 * Opens stored mrp_planorder rows through PlanOrderEditPlugin and checks three things: which plan
 * program field is visible for each bill type, how bill status locks the form before and after the
 * invalid operation, and how expandbom multiplies BOM line quantities into bomentry.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/** The plan order edit form, run through the stand-in host. */
class PlanOrderEditPluginTest {
    /**
     * Plan orders with this bill type show mpsplanprogram instead of planprogram.
     */
    private static final long MPS = 2402367574601082880L;
    /**
     * The toolbar items that are hidden whenever the form is locked, together with the disabled
     * content panel.
     */
    private static final String[] BAR = {"bar_del", "bar_save", "bar_modify", "bar_submit", "bar_audit", "bar_submitandnew", "bar_invalid", "bardealbiz"};

    @BeforeEach
    void reset() {
        Store.reset();
    }

    /**
     * Inserts a plan order from alternating field names and values, then opens that row by its pk.
     */
    private static FormView open(Object... fields) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_planorder");
        p.setPkId(Store.insert("mrp_planorder", fields).getPkValue());
        return FormView.open(p, new PlanOrderEditPlugin(), null);
    }

    @Test
    void mpsOrderShowsItsMpsPlanProgramNumberOtherOrdersThePlanProgram() {
        Object program = Store.insert("mps_planprogram", "number", "MPS-01").getPkValue();
        FormView mps = open("billstatus", "A", "billtype", MPS, "planprogram_id", program);
        assertEquals(false, mps.visible.get("planprogram"));
        assertEquals(true, mps.visible.get("mpsplanprogram"));
        // mpsplanprogram holds the number of the program referenced by planprogram_id.
        assertEquals("MPS-01", mps.getModel().getValue("mpsplanprogram"));

        FormView other = open("billstatus", "A", "billtype", 1L, "planprogram_id", program);
        assertEquals(true, other.visible.get("planprogram"));
        assertEquals(false, other.visible.get("mpsplanprogram"));
        // For any other bill type, mpsplanprogram is an empty string rather than null.
        assertEquals("", other.getModel().getValue("mpsplanprogram"));
    }

    @Test
    void invalidOrderIsLockedSuccessfulInvalidLocksOtherStatusesUnlock() {
        // Status E opens the form locked, while status C opens it unlocked.
        assertLocked(open("billstatus", "E"), true);
        FormView form = open("billstatus", "C");
        assertLocked(form, false);
        // The invalid result is replaced by one that sets billstatus to E, so the plugin must
        // re-read the status after the operation to lock the form.
        form.operationResults.put("invalid", v -> {
            v.getModel().getDataEntity().set("billstatus", "E");
            return new OperationResult();
        });
        form.doOperation("invalid");
        assertLocked(form, true);
    }

    private static void assertLocked(FormView view, boolean locked) {
        assertEquals(!locked, view.enabled.get("contentpanelflex"));
        for (String key : BAR) {
            assertEquals(!locked, view.visible.get(key), key);
        }
    }

    @Test
    void expandBomFillsTheComponentRows() {
        DynamicObject product = Store.insert("bd_material", "number", "P");
        DynamicObject part = Store.insert("bd_material", "number", "C1");
        DynamicObject bom = Store.newObject("mpdm_bom");
        bom.set("material", product);
        DynamicObject line = bom.getDynamicObjectCollection("entryentity").addNew();
        line.set("entrymaterial", part);
        line.set("entryqty", new BigDecimal("2"));
        Store.save(bom);
        // An order quantity of 5 times the BOM line quantity of 2 gives the expected child
        // quantity of 10.
        FormView form = open("billstatus", "A", "material", product.getPkValue(), "qty", new BigDecimal("5"));
        form.doOperation("expandbom");
        DynamicObject row = form.getModel().getEntryRowEntity("bomentry", 0);
        assertEquals(1, form.getModel().getEntryRowCount("bomentry"));
        assertEquals(part.getPkValue(), row.getDynamicObject("childmaterial").getPkValue());
        // compareTo ignores scale, which equals would not.
        assertEquals(0, new BigDecimal("10").compareTo(row.getBigDecimal("childqty")));
    }
}
