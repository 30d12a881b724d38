/*
 * Benchmark calculation helpers: createCaculateLog saves the calculation log of a benchmark run
 * (scheme, org, plan date and the key of the form that started it) and returns it with its id.
 */
package kd.mmc.mrp.benchmark.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class BenchMarkHelper {

    /**
     * 计算流程标记
     */
    private static final String CACULATE_LOG = "mrp_benchmark_log";

    /**
     * 创建计算标识
     */
    public static DynamicObject createCaculateLog(DynamicObject scheme, DynamicObject org, Date planDate, String operatmodekey) {
        DynamicObject caculateLog = ORM.create().newDynamicObject(CACULATE_LOG);
        caculateLog.set("id", ORM.create().genLongId(CACULATE_LOG));
        caculateLog.set("number", CodeRuleServiceHelper.getNumber(CACULATE_LOG, caculateLog, org.getPkValue().toString()));
        caculateLog.set("createorg", org);
        caculateLog.set("runtype", "BENCHMARK");
        caculateLog.set("plangram", scheme.getLong("id"));
        caculateLog.set("programnumber", scheme.getString("number"));
        caculateLog.set("programname", scheme.getString("name"));
        caculateLog.set("plangramentity", "mrp_benchmarkset");
        caculateLog.set("plandate", planDate);
        caculateLog.set("creator", RequestContext.get().getCurrUserId());
        caculateLog.set("operatmodekey", operatmodekey);
        // Running until the calculation engine records the run's outcome on the log.
        caculateLog.set("calculatestatus", "D");
        caculateLog.set("startdate", new Date());
        ORM.create().save(caculateLog);
        return caculateLog;
    }
}
