// Stand-in for the host platform's data mutex: locks on data ids, each held by a user.
package kd.bos.mutex;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

public interface DataMutex extends Closeable {
    boolean require(String dataObjId, String groupId, String entityKey, String operationKey, boolean isStrict);

    boolean release(String dataObjId, String entityKey, String operationKey);

    /** Requires each lock described by a map (dataObjId, groupId, entityKey, operationKey, isStrict); result by dataObjId. */
    Map<String, Boolean> batchrequire(List<Map<String, Object>> locks);

    void batchRelease(List<Map<String, Object>> locks);

    /** The holder of a lock: "userid" (and the entity and group), or an empty map when it is free. */
    Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey);
}
