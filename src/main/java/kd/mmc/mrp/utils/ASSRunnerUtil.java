/*
 * Checks on material-supply assessment runs.
 */
package kd.mmc.mrp.utils;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ASSRunnerUtil {

    /** Whether a run of the assessment plan is still active: a log of the plan still in calculatestatus D. */
    public static boolean isExistASSRunning(Long planId) {
        return QueryServiceHelper.exists("mrp_assmaterial_log",
            new QFilter[] {new QFilter("plangram", "=", planId), new QFilter("calculatestatus", "=", "D")});
    }
}
