// J19: demand rows of a resource register's data source listed, searched and returned to the parent.
package kd.mmc.mrp.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.planexecute.RequireBillListPlugin;

/**
 * Builds a resource register whose data source reads sales orders. It then opens
 * RequireBillListPlugin on it, searches the grid and double-clicks a row.
 */
public class RequireBillListPluginExample {
    public static void run() {
        Store.reset();
        // The data source reads sm_salorder and keeps only rows whose billstatus equals C. That is
        // why SO-003, saved in status A, is expected to be missing from the list.
        DynamicObject config = Store.newObject("mrp_resource_dataconfig");
        config.set("srcentity", "sm_salorder");
        config.set("filterfield", "billstatus");
        config.set("filtervalue", "C");
        // Pairs of standard field and source field. For example, qty is read from billentry.qty
        // and requireorg comes from org through productionorgunit. The array must have an even
        // length, because the loop reads map[i] and map[i + 1] with a step of two.
        String[] map = {"billid", "id", "billentryid", "billentry.id", "billentryseq", "billentry.seq", "billnumber", "billno",
            "material", "billentry.material", "qty", "billentry.qty", "date", "billentry.deliverydate", "productionorgunit", "org"};
        for (int i = 0; i < map.length; i += 2) {
            DynamicObject row = config.getDynamicObjectCollection("fieldentry").addNew();
            row.set("stdfield", map[i]);
            row.set("srcfield", map[i + 1]);
        }
        // The register points at the saved configuration through dataconfig. Its id is passed to
        // the form as the resourceregister custom parameter.
        Object register = Store.insert("mrp_resourceregister", "number", "SALES", "dataconfig", Store.save(config).getPkValue()).getPkValue();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject bike = Store.insert("bd_material", "number", "BIKE");
        DynamicObject wheel = Store.insert("bd_material", "number", "WHEEL");
        // SO-001 has a BIKE line and a WHEEL line, and SO-002 has one BIKE line. Both are in
        // status C.
        DynamicObject so1 = order("SO-001", "C", org, bike, wheel);
        DynamicObject so2 = order("SO-002", "C", org, bike);
        order("SO-003", "A", org, wheel);
        // Stores a calculation record for SO-002's first line. The printed runtype column shows
        // how the list treats that line.
        Store.insert("mrp_reqcalc_record", "bill_id", so2.getPkValue(), "billentry_id", so2.getDynamicObjectCollection("billentry").get(0).getPkValue());

        FormShowParameter p = new FormShowParameter();
        p.setFormId("mrp_requirebilllist");
        p.setCaption("Select demand bills");
        // The form gets demandbill true, the register id as text, an empty JSON array as existdata
        // and row 0.
        p.setCustomParam("demandbill", "true");
        p.setCustomParam("resourceregister", register.toString());
        p.setCustomParam("existdata", "[]");
        p.setCustomParam("row", "0");
        FormView view = FormView.open(p, new RequireBillListPlugin(), null);
        print("== opened (SO-003 is not audited)", view);
        // The search is one condition: field filter_entrymaterial with the value WHEEL, each given
        // as a one-item list.
        Map<String, Object> search = new HashMap<>();
        search.put("fieldName", Collections.singletonList("filter_entrymaterial"));
        search.put("value", Collections.singletonList("WHEEL"));
        view.search("searchap", Collections.singletonList(search));
        print("== searched material WHEEL", view);
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.rowDoubleClick("entryentity", 0);
        Example.show(view);
    }

    /**
     * seq starts at 1 for each bill, so qty is 10 on the first line and 20 on the second. The
     * delivery date text ends with the seq digit, so it forms a valid day only for up to nine
     * lines.
     */
    private static DynamicObject order(String billno, String status, DynamicObject org, DynamicObject... materials) {
        DynamicObject bill = Store.newObject("sm_salorder");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        bill.set("org", org);
        int seq = 0;
        for (DynamicObject m : materials) {
            DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
            row.set("seq", ++seq);
            row.set("material", m);
            row.set("qty", new BigDecimal(10 * seq));
            row.set("deliverydate", "2024-06-0" + seq);
        }
        return Store.save(bill);
    }

    /**
     * Prints the labelap text, then for each grid row its bill number, line, material, demand
     * quantity, date, org and runtype.
     */
    private static void print(String title, FormView view) {
        System.out.println(title + ", label: " + view.<kd.bos.form.control.Label>getControl("labelap").getText());
        for (DynamicObject r : view.getModel().getEntryEntity("entryentity")) {
            System.out.println("row           " + r.getString("entrybillno") + " line " + r.get("entryseq") + " "
                + r.getString("entrymaterial.number") + " x " + r.get("demandqty") + " on " + r.getString("demanddate")
                + " org " + r.getString("requireorg.name") + " runtype " + r.get("runtype"));
        }
    }
}
