/*
 * Session cache of a planning form's last selection (org and plan ids), keyed by the form's entity
 * name and the field key.
 */
package kd.mmc.mrp.common.cache;

import kd.bos.standin.Host;

public class SelectPlanSessionCache {

    /** The cached value, or null when nothing was put. */
    public static String getCache(String entityName, String key) {
        return Host.SESSION.get(entityName + "_" + key);
    }

    public static void putCache(String entityName, String key, String value) {
        Host.SESSION.put(entityName + "_" + key, value);
    }
}
