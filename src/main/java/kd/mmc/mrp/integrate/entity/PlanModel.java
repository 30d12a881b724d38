/*
 * Plan (plan program or material plan) facts copied into a calculation log.
 */
package kd.mmc.mrp.integrate.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanModel {

    /** The plan's plantype value, or, when it has none, the name of its entity. */
    public static String getPlanType(DynamicObject plan) {
        String planType = plan.getString("plantype");
        if (planType != null && !planType.trim().isEmpty()) {
            return planType;
        }
        return plan.getDataEntityType().getName();
    }
}
