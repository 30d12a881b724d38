// J9: the benchmark result list presets its log filter: the log passed in, else the newest successful run.
package kd.mmc.mrp.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.benchmark.BenchmarkBillLogFilterPlugin;

public class BenchmarkBillLogFilterPluginExample {
    public static void run() {
        Store.reset();
        // Two successful benchmark logs, one with another status and one with another run type.
        // BM-2 is the last successful benchmark log inserted, so it is the expected default.
        DynamicObject older = Store.insert("mrp_benchmark_log", "number", "BM-1", "runtype", "BENCHMARK", "calculatestatus", "A");
        DynamicObject newest = Store.insert("mrp_benchmark_log", "number", "BM-2", "runtype", "BENCHMARK", "calculatestatus", "A");
        Store.insert("mrp_benchmark_log", "number", "BM-3", "runtype", "BENCHMARK", "calculatestatus", "B");
        Store.insert("mrp_benchmark_log", "number", "MRP-1", "runtype", "MRP", "calculatestatus", "A");
        System.out.println("logs          " + Store.rows("mrp_benchmark_log"));

        // Opening the list without a custom parameter shows the default filter value. The first
        // filter column is assumed to be the log filter.
        FilterColumn column = FormView.openList("mrp_benchmarkresult", new BenchmarkBillLogFilterPlugin()).filterColumns.get(0);
        System.out.println("no log passed: logid.id defaults to " + column.getDefaultValues() + " (newest successful, " + newest.getPkValue() + ")");

        ListShowParameter p = new ListShowParameter();
        p.setFormId("mrp_benchmarkresult");
        // Passing the older log's id as "fromlog_id" shows whether it overrides the
        // newest-successful default.
        p.setCustomParam("fromlog_id", older.getPkValue());
        FilterColumn passed = FormView.openList(p, new BenchmarkBillLogFilterPlugin()).filterColumns.get(0);
        System.out.println("fromlog_id " + older.getPkValue() + ": logid.id defaults to " + passed.getDefaultValues());
    }
}
