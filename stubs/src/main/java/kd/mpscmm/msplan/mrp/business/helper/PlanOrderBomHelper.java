// Stand-in for the planning app's BOM helper of plan orders (filled by the J18 work).
package kd.mpscmm.msplan.mrp.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanOrderBomHelper {
    public static void getBOMAndBOMExpansion(DynamicObject planOrder) {
        throw new UnsupportedOperationException("J18");
    }
}
