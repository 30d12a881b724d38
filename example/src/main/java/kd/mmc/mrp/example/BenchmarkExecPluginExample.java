// J10: a benchmark calculation run from its form: default org, scheme cleared on org change, then exec.
package kd.mmc.mrp.example;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.formplugin.benchmark.BenchmarkExecPlugin;

public class BenchmarkExecPluginExample {
    public static void run() {
        Store.reset();
        DynamicObject plantA = Store.insert("bos_org", "name", "Plant A");
        DynamicObject plantB = Store.insert("bos_org", "name", "Plant B");
        DynamicObject scheme = Store.insert("mrp_benchmarkset", "number", "BMS-01", "name", "Benchmark scheme");
        // Both plants are permitted for user 1, and new benchmark logs take numbers from the "BM"
        // prefix.
        Host.PARAMS.put("perm.orgs.1", Arrays.asList(plantA.getPkValue(), plantB.getPkValue()));
        Host.PARAMS.put("coderule.mrp_benchmark_log", "BM");

        FormView form = FormView.open("mrp_benchmark_clac", new BenchmarkExecPlugin());
        // Prints which permitted org the form picks before any input.
        System.out.println("default org   " + form.getModel().getValue("scheduling_org"));
        form.setValue("scheduling_scheme", scheme.getPkValue());
        // Changing the org after choosing a scheme, then printing the scheme, shows whether the
        // scheme is cleared.
        form.setValue("scheduling_org", plantB.getPkValue());
        System.out.println("org changed   scheme=" + form.getModel().getValue("scheduling_scheme"));
        // The scheme is chosen again because the org change may have cleared it, and `exec` needs
        // a scheme and a plan date.
        form.setValue("scheduling_scheme", scheme.getPkValue());
        form.setValue("plandate", DynamicObject.toDate("2024-05-01"));
        form.doOperation("exec");
        Example.show(form);
        Host.LOG.forEach(l -> System.out.println("host          " + l));
        System.out.println("saved         " + Store.rows("mrp_benchmark_log"));
    }
}
