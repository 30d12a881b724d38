// Stand-in for the host platform's code rules. A rule for an entity is the parameter "coderule.<entity>" (its
// prefix); numbers are the prefix and a counter per entity. Without a rule there is no number (null).
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Host;

public class CodeRuleServiceHelper {
    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        Object prefix = Host.PARAMS.get("coderule." + entity);
        if (prefix == null) {
            return null;
        }
        int n = COUNTERS.merge(entity, 1, Integer::sum);
        return prefix + String.format("%06d", n);
    }
}
