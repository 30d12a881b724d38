/*
 * Stand-in for the calculation engine of a material-supply assessment run, which is not rebuilt here: a run
 * records in the store that the run of the environment's log finished (calculatestatus A, end date) and notes
 * it, with the MRP run log it refers to (0 for none), in the host's log.
 */
package kd.mmc.mrp.controlnode.framework.runner;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPRunner4Config {
    private final long mrpRunLogId;

    public MRPRunner4Config(long mrpRunLogId) {
        this.mrpRunLogId = mrpRunLogId;
    }

    public void run(IMRPEnvProvider env) {
        DynamicObject log = env.getCaculateLog();
        log = BusinessDataServiceHelper.loadSingle(log.getPkValue(), log.getDataEntityType().getName());
        log.set("calculatestatus", "A");
        log.set("enddate", new Date());
        ORM.create().save(log);
        Host.LOG.add("assessment run " + log.getString("number") + " finished (MRP run log " + mrpRunLogId + ")");
    }
}
