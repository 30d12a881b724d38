/*
 * Checks on material-supply assessment runs.
 */
package kd.mmc.mrp.utils;

public class ASSRunnerUtil {

    /** Whether a run of the assessment plan is still active. */
    public static boolean isExistASSRunning(Long planId) {
        throw new UnsupportedOperationException("J1");
    }
}
