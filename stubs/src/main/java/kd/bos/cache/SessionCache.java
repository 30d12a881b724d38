// Stand-in for the host platform's cache of the user's session: text values of the current user, kept in memory
// (in kd.bos.standin.Host.SESSION, by user id and key).
package kd.bos.cache;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;

public class SessionCache {
    public String get(String key) {
        return Host.SESSION.get(sessionKey(key));
    }

    public void put(String key, String value) {
        Host.SESSION.put(sessionKey(key), value);
    }

    private static String sessionKey(String key) {
        return RequestContext.get().getCurrUserId() + "/" + key;
    }
}
