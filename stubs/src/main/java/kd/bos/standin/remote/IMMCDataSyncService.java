// Stand-in for the planning app's data sync engine, not rebuilt: a sync of a data version is a recorded run
// (RemoteRuns) with status A running, S done or F failed; desc.status answers the latest sync of the version.
package kd.bos.standin.remote;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class IMMCDataSyncService {
    private static final String SERVICE = "IMMCDataSyncService";

    /** desc holds the status of the latest sync of the version (no status when it was never synchronized). */
    public Map<String, Object> queryDataSyncActionStatus(Long dataVersionId) {
        DynamicObject run = RemoteRuns.find(SERVICE, "arg", dataVersionId);
        Map<String, Object> desc = new HashMap<>();
        if (run != null) {
            desc.put("status", run.getString("status"));
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("desc", desc);
        return ret;
    }

    /** Starts a sync of the version (ok), unless one is still running or none could start (ok false, em). */
    public Map<String, Object> addDataVersion(Long dataVersionId) {
        Map<String, Object> ret = queryDataSyncActionStatus(dataVersionId);
        if ("A".equals(((Map<?, ?>) ret.get("desc")).get("status"))) {
            ret.put("ok", false);
            ret.put("em", "Data version " + dataVersionId + " is already being synchronized.");
            return ret;
        }
        if (RemoteRuns.start(RemoteRuns.ENTITY, SERVICE, dataVersionId, "S") == null) {
            ret.put("ok", false);
            ret.put("em", "No data sync could start for data version " + dataVersionId + ".");
            return ret;
        }
        ret = queryDataSyncActionStatus(dataVersionId);
        ret.put("ok", true);
        return ret;
    }
}
