// J12: the benchmark result list opens a result's benchmark or replacement plan and refreshes after confirm / sync.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.benchmark.BenchmarkResultListPlugin;

public class BenchmarkResultListPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject benchmark = Store.insert("mpdm_benchmark", "number", "BMK-01");
        DynamicObject plan = Store.insert("mpdm_replaceplan", "number", "RP-01");
        // One result references both a benchmark and a replacement plan; the bare result
        // references neither.
        DynamicObject result = Store.insert("mrp_benchmarkresult", "benchmark", benchmark, "replaceplan", plan);
        DynamicObject bare = Store.insert("mrp_benchmarkresult");

        FormView list = FormView.openList("mrp_benchmarkresult", new BenchmarkResultListPlugin());
        // Clicks both link columns on the full result, then the benchmark link on the bare one, to
        // show what happens with nothing to open.
        list.listHyperLinkClick("benchmark_number", result.getPkValue());
        list.listHyperLinkClick("replaceplan_number", result.getPkValue());
        list.listHyperLinkClick("benchmark_number", bare.getPkValue());
        // The operations run in turn, and the printed operation list shows what each triggered.
        list.doOperation("confirm");
        list.doOperation("syncbenchmark");
        Example.show(list);
        System.out.println("operations    " + list.operations);
    }
}
