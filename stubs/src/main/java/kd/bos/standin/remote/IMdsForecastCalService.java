// Stand-in for the demand app's forecast calculation engine, not rebuilt: a run of a forecast plan is a recorded
// run (RemoteRuns) answered by its log number; status B calculating, C done, D or E failed.
package kd.bos.standin.remote;

public class IMdsForecastCalService {
    private static final String SERVICE = "IMdsForecastCalService";

    public String runCalculating(String forecastPlanId) {
        return RemoteRuns.number(RemoteRuns.start(RemoteRuns.ENTITY, SERVICE, forecastPlanId, "C"));
    }

    public String getCalculatingStatus(String logNumber) {
        return RemoteRuns.status(SERVICE, logNumber);
    }
}
