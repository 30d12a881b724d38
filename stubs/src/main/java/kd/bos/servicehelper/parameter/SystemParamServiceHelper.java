// Stand-in for the host platform's parameter service: an app's parameters for an org are the map held in the
// parameter "appparam.<appId>.<orgId>" (empty when none).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.standin.Host;

public class SystemParamServiceHelper {
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        Object map = Host.PARAMS.get("appparam." + param.getAppId() + "." + param.getOrgId());
        return map == null ? new HashMap<>() : (Map<String, Object>) map;
    }
}
