// Stand-in for the host platform's extension proxy. Extensions registered under a key may replace a default
// implementation's methods; none are registered in this stand-in, so the default implementation answers.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PluginProxy<T> {
    private final T defaultImpl;

    private PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extKey, Object filter) {
        return new PluginProxy<>(defaultImpl);
    }

    /** The results of every implementation that answers: here the default's only. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        results.add(call.apply(defaultImpl));
        return results;
    }
}
