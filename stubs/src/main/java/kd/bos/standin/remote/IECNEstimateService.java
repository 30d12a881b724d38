// Stand-in for the product data app's engineering change (ECN) estimate engine, not rebuilt: an estimate of a
// scheme for a planning org is a recorded run (RemoteRuns) answered by its log number; status A done, B or C
// failed, others still running.
package kd.bos.standin.remote;

public class IECNEstimateService {
    private static final String SERVICE = "IECNEstimateService";

    public String startEcnEstimate(Long planOrgId, Long schemeId, String arg3, String arg4) {
        return RemoteRuns.number(RemoteRuns.start(RemoteRuns.ENTITY, SERVICE, "scheme " + schemeId + " of org " + planOrgId, "A"));
    }

    public String getEcnEstimateLogStatus(String logNumber) {
        return RemoteRuns.status(SERVICE, logNumber);
    }
}
