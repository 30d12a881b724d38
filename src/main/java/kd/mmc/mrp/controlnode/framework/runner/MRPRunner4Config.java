/*
 * Runs a material-supply assessment calculation synchronously for an environment built from its
 * saved log, with the MRP run log it refers to (0 for none).
 */
package kd.mmc.mrp.controlnode.framework.runner;

import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPRunner4Config {
    private final long mrpRunLogId;

    public MRPRunner4Config(long mrpRunLogId) {
        this.mrpRunLogId = mrpRunLogId;
    }

    public void run(IMRPEnvProvider env) {
        throw new UnsupportedOperationException("J1");
    }
}
