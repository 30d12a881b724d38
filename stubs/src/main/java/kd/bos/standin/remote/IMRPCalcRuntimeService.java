// Stand-in for the planning app's calculation runtime, not rebuilt: startCalc runs no calculation; it records the
// run's outcome on the calculation log of the given log entity as its calculatestatus (A done, unless the parameter
// "standin.IMRPCalcRuntimeService" gives another status) and answers the log's id.
package kd.bos.standin.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

public class IMRPCalcRuntimeService {
    public Long startCalc(Long ctxId, Object param, Long orgId, String orgName, String formId, String title, String logEntity) {
        DynamicObject log = Store.load(logEntity, ctxId);
        String status = RemoteRuns.newStatus("IMRPCalcRuntimeService", "A");
        log.set("calculatestatus", status);
        Store.save(log);
        Host.LOG.add(title + " " + log.getString("number") + " (log " + ctxId + ") of " + log.getString("programnumber")
            + " for " + orgName + " from " + formId + ": calculatestatus " + status);
        return ctxId;
    }
}
