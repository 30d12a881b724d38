// J23: the scheduler runs a planning dispatch whose earlier run was left marked running; every stage is set, so the
// whole chain runs (each stage is polled every five seconds: about half a minute).
package kd.mmc.mrp.example;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.task.BaseCalcRunningTask;

public class BaseCalcRunningTaskExample {
    public static void run() {
        Store.reset();
        // Calculation logs created by the run take numbers from this prefix.
        Host.PARAMS.put("coderule.mrp_caculate_log", "MRP-");
        long org = Store.insert("bos_org", "number", "PO1", "name", "Plant 1").getLong("id");
        long plan = Store.insert("mrp_planprogram", "number", "PP1", "name", "Global plan", "iscommon", true).getLong("id");
        // The scheduler task's job 9001 is what the dispatch's `jobid` "9001" refers to. Together
        // with `isrunning` true, this leaves an earlier run looking unfinished.
        DynamicObject task = Store.insert("sch_task", "job", 9001L, "status", "BEGIN", "enable", true);
        // Every stage field carries a value (forecast run and ids, DPS number, requirement plans,
        // ECO scheme, plan org and program), so no stage is skipped.
        DynamicObject dispatch = Store.insert("mrp_plandispatch", "number", "PD-DEMO", "name", "Nightly dispatch",
            "status", "C", "enable", "1", "runstatus", "A", "jobid", "9001", "isrunning", true, "dataversion", 7L,
            "forecastplanrunid", "31", "forecastids", "11,12", "forecastlogid", 0L, "dspnumber", "DPS01", "reqplanid", "21,22",
            "ecoplanorg", org, "ecoschemenumber", "ECO1", "ecoschemeid", "41", "planorg", org, "plangram", plan, "bizplan", 6120L);
        System.out.println("before: " + dispatch);

        // The task finds the dispatch by "number". "version" is passed alongside, and the current
        // request context is handed to `execute`.
        Map<String, Object> param = new HashMap<>();
        param.put("number", "PD-DEMO");
        param.put("version", "v1");
        new BaseCalcRunningTask().execute(RequestContext.get(), param);

        // Both records are reloaded from the store, so the printout shows what the run changed
        // rather than the objects inserted above.
        System.out.println("after:  " + Store.load("mrp_plandispatch", dispatch.getPkValue()));
        System.out.println("earlier job's task: " + Store.load("sch_task", task.getPkValue()));
        for (DynamicObject detail : Store.rows("mrp_dispatchdetail")) {
            System.out.println("detail " + detail.getString("number") + ":");
            detail.getDynamicObjectCollection("entryentity").forEach(row -> System.out.println("  " + row));
        }
        Store.rows("mrp_caculate_log").forEach(log -> System.out.println("MRP log: " + log));
        Host.LOG.forEach(line -> System.out.println("host: " + line));
    }
}
