/*
 * Result of a purchase-forecast publish or unpublish: the operation result and the changed
 * entries, which the caller saves.
 */
package kd.mmc.mrp.common.result;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;

public class PurForecastOperationResult {
    private final OperationResult operationResult;
    private final DynamicObjectCollection entries;

    public PurForecastOperationResult(OperationResult operationResult, DynamicObjectCollection entries) {
        this.operationResult = operationResult;
        this.entries = entries;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public DynamicObjectCollection getEntries() {
        return entries;
    }
}
