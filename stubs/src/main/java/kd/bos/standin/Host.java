// Stand-in host: what the platform knows beside the data store, kept in memory: the current user and org,
// system and app parameters, caches, permissions and what the host's services were asked to do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Host {
    /** System and app parameters by name (an app's parameters for an org: the map under "appparam.<appId>.<orgId>"). */
    public static final Map<String, Object> PARAMS = new HashMap<>();
    /** Session caches of the users, by "userId/key". */
    public static final Map<String, String> SESSION = new HashMap<>();
    /** What the host's services did, line by line (remote calls, runs started). */
    public static final List<String> LOG = new ArrayList<>();

    private Host() {
    }

    static void reset() {
        PARAMS.clear();
        SESSION.clear();
        LOG.clear();
        kd.bos.context.RequestContext.reset();
    }
}
