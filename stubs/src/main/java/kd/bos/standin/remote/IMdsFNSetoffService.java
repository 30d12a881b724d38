// Stand-in for the demand app's forecast setoff engine, not rebuilt: a setoff run is a recorded mds_setofflog
// (RemoteRuns) answered by its id (0 when nothing starts); status 2 or more running, 1 done, 0 or less failed.
package kd.bos.standin.remote;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class IMdsFNSetoffService {
    private static final String LOG = "mds_setofflog";

    public Long runSetOff2(List<Long> forecastIds, Long dataVersionId) {
        DynamicObject run = RemoteRuns.start(LOG, "IMdsFNSetoffService", forecastIds + " (data version " + dataVersionId + ")", "1");
        return run == null ? 0L : (Long) run.getPkValue();
    }

    public Long getStatus(Long logId) {
        DynamicObject run = Store.load(LOG, logId);
        return run == null ? 0L : Long.valueOf(run.getString("status"));
    }

    public String loadLog(Long logId) {
        DynamicObject run = Store.load(LOG, logId);
        return run == null ? "" : run.getString("log");
    }
}
