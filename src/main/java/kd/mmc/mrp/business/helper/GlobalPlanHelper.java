/*
 * Checks used before a planning run: whether a chosen base-data record still exists or is still
 * enabled, and whether a run of a plan program is already active.
 */
package kd.mmc.mrp.business.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GlobalPlanHelper {

    public static boolean isExistF7Value(String entity, Long id) {
        return id != null && QueryServiceHelper.exists(entity, id);
    }

    /** The record exists and its enable flag is "1" (or true). */
    public static boolean isEnableF7Value(String entity, Long id) {
        return id != null && QueryServiceHelper.exists(entity,
            new QFilter[] {new QFilter("id", "=", id), new QFilter("enable", "=", "1")});
    }

    /**
     * 不允许相同的计划方案同时运行: a run of the plan program is active while one of its
     * mrp_caculate_log entries is still in calculatestatus D.
     */
    public static boolean isExistMRPRunning(long planProgramId) {
        return QueryServiceHelper.exists("mrp_caculate_log",
            new QFilter[] {new QFilter("plangram", "=", planProgramId), new QFilter("calculatestatus", "=", "D")});
    }
}
