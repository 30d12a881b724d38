/*
 * The users of the planner groups, offered as schedulers of adjustment suggestions.
 */
package kd.mmc.mrp.business.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class PlanOperatorGroupHelper {

    /** The user ids on the planner rows of every planner group (mrp_planoperatorgroup). */
    public static Set<Long> getOperatorUserByGroup() {
        Set<Long> users = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("mrp_planoperatorgroup", "entryentity.operator operator", null)) {
            if (row.getLong("operator") != 0L) {
                users.add(row.getLong("operator"));
            }
        }
        return users;
    }
}
