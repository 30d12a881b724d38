/*
 * Base of the MRP runners. clearMutexByPlanId releases the MRP run mutex held under the given id
 * (the planning org's id, as the dispatch task passes it).
 */
package kd.mmc.mrp.framework.runner;

public abstract class AbstractMRPRunner {

    public static void clearMutexByPlanId(String planId) {
        throw new UnsupportedOperationException("J23");
    }
}
