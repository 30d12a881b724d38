// Stand-in for the demand app's DPS site (supply org allocation) engine, not rebuilt: a run for a DPS number and
// data version is a recorded run (RemoteRuns) answered by its log number ("" when nothing starts); status B
// running, C done, D or E failed.
package kd.bos.standin.remote;

public class IMdsDPSSiteService {
    private static final String SERVICE = "IMdsDPSSiteService";

    public String runDPSSiteByDataVersion(String dpsNumber, Long dataVersionId) {
        return RemoteRuns.number(RemoteRuns.start(RemoteRuns.ENTITY, SERVICE, dpsNumber + " (data version " + dataVersionId + ")", "C"));
    }

    public String getStatus(String logNumber) {
        return RemoteRuns.status(SERVICE, logNumber);
    }
}
