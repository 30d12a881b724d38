/*
 * The environment of one MRP or assessment run, built from its calculation log.
 */
package kd.mmc.mrp.framework;

import kd.bos.dataentity.entity.DynamicObject;

public interface IMRPEnvProvider {

    /** The saved calculation log the run belongs to. */
    DynamicObject getCaculateLog();
}
