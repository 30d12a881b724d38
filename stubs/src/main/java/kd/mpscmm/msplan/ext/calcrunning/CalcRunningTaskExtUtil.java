// Stand-in for the planning app's dispatch-task settings: retry counts after a failed ECN estimate or MRP run,
// the parameters "retry.ecnestimate" and "retry.mrp" (0 when unset).
package kd.mpscmm.msplan.ext.calcrunning;

import kd.bos.standin.Host;

public class CalcRunningTaskExtUtil {
    public static int getCalEcnEstimateFailRetryCount() {
        return ((Number) Host.PARAMS.getOrDefault("retry.ecnestimate", 0)).intValue();
    }

    public static int getCalMrpByBizPlanFailRetryCount() {
        return ((Number) Host.PARAMS.getOrDefault("retry.mrp", 0)).intValue();
    }
}
