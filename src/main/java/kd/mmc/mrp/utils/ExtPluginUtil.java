/*
 * Finds the extension plug-in registered for an extension key through the host's extension proxy.
 * When none is registered the default answers, so callers passing no default go on without one.
 */
package kd.mmc.mrp.utils;

import java.util.List;

import kd.bos.extplugin.PluginProxy;

public class ExtPluginUtil {

    /** The registered extension of that type and key, else the default plug-in (null when none is given). */
    @SuppressWarnings("unchecked")
    public static Object getProxyPlugin(Object defaultPlugin, Class<?> type, String extKey, Object filter) {
        List<Object> plugins = PluginProxy.create(defaultPlugin, (Class<Object>) type, extKey, filter).callReplaceIfPresent(p -> p);
        return plugins.isEmpty() ? null : plugins.get(0);
    }
}
