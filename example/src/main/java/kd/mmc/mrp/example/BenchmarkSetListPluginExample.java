// J13: a benchmark calculation run from the configuration list for the list's main org.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.benchmark.BenchmarkSetListPlugin;

public class BenchmarkSetListPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject org = Store.insert("bos_org", "name", "Plant A");
        DynamicObject scheme = Store.insert("mrp_benchmarkset", "number", "BMS-01", "name", "Benchmark scheme");
        // A second scheme stays unselected, so only BMS-01 should be calculated.
        Store.insert("mrp_benchmarkset", "number", "BMS-02", "name", "Second scheme");
        Host.PARAMS.put("coderule.mrp_benchmark_log", "BM");

        FormView list = FormView.openList("mrp_benchmarkset", new BenchmarkSetListPlugin());
        // The calculation takes its org from the list's selected main org, not from the scheme.
        list.selectedMainOrgIds.add(org.getLong("id"));
        list.selectedRows.add(new ListSelectedRow(scheme.getPkValue()));
        list.doOperation("calc");
        Example.show(list);
        Host.LOG.forEach(l -> System.out.println("host          " + l));
        System.out.println("saved         " + Store.rows("mrp_benchmark_log"));
    }
}
