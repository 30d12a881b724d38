/*
 * Builds the environment of a run from its saved calculation log.
 */
package kd.mmc.mrp.integrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPIntegrateFactory {

    public static IMRPEnvProvider createMRPEnv(DynamicObject caculateLog) {
        return () -> caculateLog;
    }
}
