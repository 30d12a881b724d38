/*
 * Base of the MRP runners. A running MRP holds the MRP run mutex on its planning org's id;
 * clearMutexByPlanId releases the mutex held under the given id (the planning org's id, as the
 * dispatch task passes it).
 */
package kd.mmc.mrp.framework.runner;

import kd.bos.mutex.MutexFactory;

public abstract class AbstractMRPRunner {

    /** Group, entity and action of the MRP run mutex. */
    public static final String MUTEX_GROUP = "mmc.mrp";
    public static final String MUTEX_ENTITY = "mrp_caculate_log";
    public static final String MUTEX_ACTION = "mrprun";

    public static void clearMutexByPlanId(String planId) {
        MutexFactory.createDataMutex().release(planId, MUTEX_ENTITY, MUTEX_ACTION);
    }
}
