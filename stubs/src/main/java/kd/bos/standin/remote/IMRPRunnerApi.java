// Stand-in for the MRP runner service on the server side of this module, not rebuilt: mrpStarterByBizPlan runs no
// MRP; it saves the given calculation log with the run's calculatestatus (A done; B or C failed; D still running,
// when the parameter "standin.IMRPRunnerApi" says so). An open run holds the MRP run mutex on its planning org.
package kd.bos.standin.remote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mutex.MutexFactory;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.mmc.mrp.framework.runner.AbstractMRPRunner;

public class IMRPRunnerApi {
    public void mrpStarterByBizPlan(DynamicObject caculateLog, Long bizPlanId) {
        DynamicObject log = caculateLog.copy();
        String status = RemoteRuns.newStatus("IMRPRunnerApi", "A");
        log.set("calculatestatus", status);
        Store.save(log);
        if ("D".equals(status)) {
            MutexFactory.createDataMutex().require(log.getString("createorg"), AbstractMRPRunner.MUTEX_GROUP,
                AbstractMRPRunner.MUTEX_ENTITY, AbstractMRPRunner.MUTEX_ACTION, true);
        }
        Host.LOG.add("IMRPRunnerApi MRP run " + log.getString("number") + " of plan program " + log.getString("programnumber")
            + " (business plan " + bizPlanId + "): calculatestatus " + status);
    }
}
