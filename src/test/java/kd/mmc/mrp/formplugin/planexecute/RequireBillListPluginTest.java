/*
 * Seeds a resource register whose data config maps standard fields to sm_salorder fields and keeps
 * only orders with billstatus C. It then saves three sales orders, marks one order line as already
 * picked, and gives another line a calculation record. Each test opens mrp_requirebilllist with
 * the register, the already-picked data and a row marker. The tests check the grid rows, search
 * narrowing, the row limit taken from an app parameter, and the map that OK returns to the caller.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** Selecting demand rows from a resource register's data source, run through the stand-in host. */
class RequireBillListPluginTest {
    /**
     * The register pk, passed to the form as a string.
     */
    private Object register;
    /**
     * JSON array of "billId-entryId" strings for rows already picked, here the second line of SO1.
     */
    private String existdata;

    @BeforeEach
    void seed() {
        Store.reset();
        DynamicObject config = Store.newObject("mrp_resource_dataconfig");
        config.set("srcentity", "sm_salorder");
        config.set("filterfield", "billstatus");
        config.set("filtervalue", "C");
        // Alternating standard field and source field; the billentry. prefix addresses fields of
        // the order's entry rows.
        String[] fieldPairs = {"billid", "id", "billentryid", "billentry.id", "billnumber", "billno", "material", "billentry.material", "qty", "billentry.qty"};
        for (int i = 0; i < fieldPairs.length; i += 2) {
            DynamicObject row = config.getDynamicObjectCollection("fieldentry").addNew();
            row.set("stdfield", fieldPairs[i]);
            row.set("srcfield", fieldPairs[i + 1]);
        }
        register = Store.insert("mrp_resourceregister", "dataconfig", Store.save(config).getPkValue()).getPkValue();
        DynamicObject m1 = Store.insert("bd_material", "number", "M1");
        DynamicObject m2 = Store.insert("bd_material", "number", "M2");
        DynamicObject so1 = order("SO1", "C", m1, m2);
        DynamicObject so2 = order("SO2", "C", m2);
        // SO3 has status A and is dropped by the config filter.
        order("SO3", "A", m1);
        existdata = JSON.toJSONString(Collections.singletonList(so1.getPkValue() + "-" + line(so1, 1).getPkValue()));
        // SO2's only line gets a calculation record.
        Store.insert("mrp_reqcalc_record", "bill_id", so2.getPkValue(), "billentry_id", line(so2, 0).getPkValue());
    }

    private static DynamicObject order(String billno, String status, DynamicObject... materials) {
        DynamicObject bill = Store.newObject("sm_salorder");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        for (DynamicObject m : materials) {
            DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
            row.set("material", m);
            row.set("qty", BigDecimal.TEN);
        }
        return Store.save(bill);
    }

    private static DynamicObject line(DynamicObject bill, int i) {
        return bill.getDynamicObjectCollection("billentry").get(i);
    }

    private FormView open() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_requirebilllist");
        p.setCustomParam("demandbill", "true");
        p.setCustomParam("resourceregister", register.toString());
        p.setCustomParam("existdata", existdata);
        p.setCustomParam("row", "3");
        return FormView.open(p, new RequireBillListPlugin(), null);
    }

    private static List<String> column(FormView view, String field) {
        List<String> out = new ArrayList<>();
        view.getModel().getEntryEntity("entryentity").forEach(r -> out.add(r.getString(field)));
        return out;
    }

    private static void search(FormView view, String field, String text) {
        Map<String, Object> f = new HashMap<>();
        f.put("fieldName", Collections.singletonList(field));
        f.put("value", Collections.singletonList(text));
        view.search("searchap", Collections.singletonList(f));
    }

    @Test
    void gridShowsSourceRowsSearchNarrowsAndOkReturnsTheSelection() {
        FormView view = open();
        // SO1 appears once because its M2 line is listed in existdata; SO2, whose line has a
        // calculation record, gets run type A and SO1 gets B.
        assertEquals(Arrays.asList("SO1", "SO2"), column(view, "entrybillno"));
        assertEquals(Arrays.asList("B", "A"), column(view, "runtype"));
        assertEquals(Arrays.asList("billentry", "billentry"), column(view, "billentrykey"));
        // The search text is split on spaces and matches any term, so SO9 matching nothing does
        // not hide SO2.
        search(view, "filter_entrybillno", "SO2 SO9");
        assertEquals(Collections.singletonList("SO2"), column(view, "entrybillno"));
        // A new search replaces the previous one: searching M1 brings back SO1, which the bill
        // number search had removed.
        search(view, "filter_entrymaterial", "M1");
        assertEquals(Collections.singletonList("SO1"), column(view, "entrybillno"));

        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.itemClick("toolbarap", "ok");
        Map<?, ?> back = (Map<?, ?>) view.returnedData;
        // The returned map holds the selected rows as a JSON array string under entryentity;
        // entrymaterial comes back as M1's pk, the first material inserted.
        JSONObject row = JSON.parseArray((String) back.get("entryentity")).getJSONObject(0);
        assertEquals("SO1", row.getString("entrybillno"));
        assertEquals(Store.rows("bd_material").get(0).getPkValue(), row.getLong("entrymaterial"));
        assertEquals("B", row.getString("runtype"));
        // The row custom param is returned unchanged so the caller can tell which of its rows to
        // fill.
        assertEquals("3", back.get("row"));
        assertTrue(view.closed);
    }

    @Test
    void okWithoutSelectionGivesTipAndStaysOpen() {
        FormView view = open();
        view.itemClick("toolbarap", "ok");
        assertEquals(Collections.singletonList("tip: 请选择一行数据。"), view.notifications);
        assertNull(view.returnedData);
        assertFalse(view.closed);
    }

    @Test
    void rowsOverTheLimitAreCutWithATip() {
        // A limit of 1, stored under the current org's app parameter, cuts the two matching rows
        // to the first and raises a tip that gives both numbers.
        Host.PARAMS.put("appparam.0MBBBZ1L5IAW." + RequestContext.get().getOrgId(), Collections.singletonMap("selectbill_maxrowcount", 1));
        FormView view = open();
        assertEquals(Collections.singletonList("SO1"), column(view, "entrybillno"));
        assertEquals(Collections.singletonList("tip: 查询数据行数(2)超过[选单/模拟最大行数控制(1)]，仅显示前1行数据。"), view.notifications);
    }

    @Test
    void materialNumbersMatchingNothingGiveAnEmptyGrid() {
        FormView view = open();
        // A material text matching no material empties the grid rather than leaving it unfiltered.
        search(view, "filter_entrymaterial", "NONE");
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
    }
}
