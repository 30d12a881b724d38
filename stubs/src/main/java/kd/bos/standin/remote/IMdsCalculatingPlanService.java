// Stand-in for the demand app's requirement plan calculation engine, not rebuilt: a run of a requirement plan is a
// recorded run (RemoteRuns) answered by its log number; status C done, D or E failed, others still running.
package kd.bos.standin.remote;

public class IMdsCalculatingPlanService {
    private static final String SERVICE = "IMdsCalculatingPlanService";

    public String runCalculating(String reqPlanId) {
        return RemoteRuns.number(RemoteRuns.start(RemoteRuns.ENTITY, SERVICE, reqPlanId, "C"));
    }

    public String getCalculatingStatus(String logNumber) {
        return RemoteRuns.status(SERVICE, logNumber);
    }
}
