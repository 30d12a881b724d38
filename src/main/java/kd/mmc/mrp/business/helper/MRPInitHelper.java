/*
 * Initialises the MRP configuration and base data of a planning org from the mrp_initdata items.
 */
package kd.mmc.mrp.business.helper;

import java.util.List;

public class MRPInitHelper {

    public static void initConfigData(Long orgId) {
        throw new UnsupportedOperationException("J5");
    }

    public static void initMrpData(Long orgId, List<Long> initItemIds, long calcPlanItemId, String appId) {
        throw new UnsupportedOperationException("J5");
    }
}
