// Stand-in for the host platform's mutex service: locks kept in memory per entity and data id, held by the
// current user; a user may take a lock again that they already hold.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * Every mutex shares one static map from entity key and data id to the id of the user holding that
 * lock, so a lock taken through one mutex is seen by all of them. The require and release methods
 * ignore the group, operation and strict arguments, and release frees a lock whoever holds it.
 */
public class MutexFactory {
    private static final Map<String, Long> LOCKS = new HashMap<>();

    public static DataMutex createDataMutex() {
        return new DataMutex() {
            public boolean require(String dataObjId, String groupId, String entityKey, String operationKey, boolean isStrict) {
                synchronized (LOCKS) {
                    long user = RequestContext.get().getCurrUserId();
                    Long holder = LOCKS.putIfAbsent(entityKey + "/" + dataObjId, user);
                    return holder == null || holder == user;
                }
            }

            public boolean release(String dataObjId, String entityKey, String operationKey) {
                synchronized (LOCKS) {
                    return LOCKS.remove(entityKey + "/" + dataObjId) != null;
                }
            }

            public Map<String, Boolean> batchrequire(List<Map<String, Object>> locks) {
                Map<String, Boolean> out = new LinkedHashMap<>();
                for (Map<String, Object> l : locks) {
                    out.put((String) l.get("dataObjId"), require((String) l.get("dataObjId"), (String) l.get("groupId"),
                        (String) l.get("entityKey"), (String) l.get("operationKey"), Boolean.TRUE.equals(l.get("isStrict"))));
                }
                return out;
            }

            public void batchRelease(List<Map<String, Object>> locks) {
                for (Map<String, Object> l : locks) {
                    release((String) l.get("dataObjId"), (String) l.get("entityKey"), (String) l.get("operationKey"));
                }
            }

            public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
                Map<String, String> info = new HashMap<>();
                synchronized (LOCKS) {
                    Long holder = LOCKS.get(entityKey + "/" + dataObjId);
                    if (holder != null) {
                        info.put("userid", holder.toString());
                        info.put("entitykey", entityKey);
                        info.put("groupid", groupId);
                    }
                }
                return info;
            }

            public void close() {
            }
        };
    }

    /** Drops every lock (the host restarting). */
    public static void clear() {
        synchronized (LOCKS) {
            LOCKS.clear();
        }
    }
}
