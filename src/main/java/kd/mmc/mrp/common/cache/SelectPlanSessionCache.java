/*
 * Session cache of a planning form's last selection (org and plan ids), keyed by the form's entity
 * name and the field key, kept in the host's cache of the user's session.
 */
package kd.mmc.mrp.common.cache;

import kd.bos.cache.CacheFactory;

public class SelectPlanSessionCache {

    /** The cached value, or null when nothing was put. */
    public static String getCache(String entityName, String key) {
        return CacheFactory.getCommonCacheFactory().getSessionCache().get(entityName + "_" + key);
    }

    public static void putCache(String entityName, String key, String value) {
        CacheFactory.getCommonCacheFactory().getSessionCache().put(entityName + "_" + key, value);
    }
}
