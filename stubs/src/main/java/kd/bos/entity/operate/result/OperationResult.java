// Stand-in for the host platform's operation result: success, the saved ids, the bill count and error lines.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errors = new ArrayList<>();
    private int billCount;

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }
}
