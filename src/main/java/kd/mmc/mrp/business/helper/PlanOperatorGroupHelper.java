/*
 * The users of the planner groups, offered as schedulers of adjustment suggestions.
 */
package kd.mmc.mrp.business.helper;

import java.util.Set;

public class PlanOperatorGroupHelper {

    public static Set<Long> getOperatorUserByGroup() {
        throw new UnsupportedOperationException("J6");
    }
}
