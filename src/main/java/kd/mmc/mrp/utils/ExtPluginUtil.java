/*
 * Finds the extension plug-in registered for an extension key. This program registers no
 * extensions, so none is ever found and callers go on without one.
 */
package kd.mmc.mrp.utils;

public class ExtPluginUtil {

    /** The registered extension of that type and key, or null when there is none. */
    public static Object getProxyPlugin(Object defaultPlugin, Class<?> type, String extKey, Object filter) {
        return null;
    }
}
