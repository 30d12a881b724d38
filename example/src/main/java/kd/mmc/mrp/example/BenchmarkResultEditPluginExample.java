// J11: the confirmed benchmark lookup of a result offers the materials of its requirement details and the parent.
package kd.mmc.mrp.example;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.benchmark.BenchmarkResultEditPlugin;

public class BenchmarkResultEditPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        // OTHER appears in no requirement detail, so it should not be offered; PARENT is only the
        // top material of each row.
        DynamicObject parent = Store.insert("bd_material", "number", "PARENT");
        DynamicObject alt = Store.insert("bd_material", "number", "ALT-1");
        DynamicObject virtual = Store.insert("bd_material", "number", "VIRTUAL");
        Store.insert("bd_material", "number", "OTHER");
        DynamicObject plan = Store.insert("mpdm_replaceplan", "number", "RP-01");
        DynamicObject log = Store.insert("mrp_benchmark_log", "number", "BM-1");
        DynamicObject detail = Store.newObject("mrp_benchmarkdetail_req");
        detail.set("logid", log);
        DynamicObjectCollection rows = detail.getDynamicObjectCollection("entryentity");
        // ALT-1 appears twice with the same attribute, so the output shows whether duplicates are
        // collapsed; VIRTUAL carries another attribute value.
        for (Object[] r : new Object[][] {{alt, "10040"}, {alt, "10040"}, {virtual, "10020"}}) {
            DynamicObject row = rows.addNew();
            row.set("material", r[0]);
            row.set("topmaterial", parent);
            row.set("replaceplan", plan);
            row.set("reqorg", org);
            row.set("interassistorg", org);
            row.set("materialattr", r[1]);
        }
        Store.save(detail);
        // The result repeats the log, top material, plan and orgs of the detail rows, so the
        // lookup can match them.
        DynamicObject result = Store.insert("mrp_benchmarkresult", "logid", log, "material", parent, "replaceplan", plan,
            "reqorg", org, "interassistorg", org);

        // The result is opened as a bill by its primary key, so the plug-in works on the stored
        // record.
        BillShowParameter p = new BillShowParameter();
        p.setFormId("mrp_benchmarkresult");
        p.setPkId(result.getPkValue());
        FormView form = FormView.open(p, new BenchmarkResultEditPlugin(), null);
        FormView.lookupRows(form.openLookup("confirmbenchmark")).forEach(m -> System.out.println("offered       " + m.getString("number")));
    }
}
