// Stand-in for the planning app's plan-scope helper: plan scope is enabled when the parameter
// "planscope.enable" is true.
package kd.mpscmm.msplan.mrp.business.helper;

import kd.bos.standin.Host;

public class PlanScopeHelper {
    public static boolean isEnablePlanScope() {
        return Boolean.TRUE.equals(Host.PARAMS.get("planscope.enable"));
    }
}
