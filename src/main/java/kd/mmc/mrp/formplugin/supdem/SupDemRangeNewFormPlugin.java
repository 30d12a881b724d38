/*
 * Handles the supply-demand range bill when it is opened as a child form. A new bill takes its org
 * from the org custom parameter the caller passes. After a save that yields at least one primary
 * key, the form returns the first key and a label shaped billno-orgname to its parent, then closes
 * itself.
 */
package kd.mmc.mrp.formplugin.supdem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;

public class SupDemRangeNewFormPlugin extends AbstractBillPlugIn {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey)) {
            OperationResult result = args.getOperationResult();
            List<Object> successPkIds = result.getSuccessPkIds();
            if (!successPkIds.isEmpty()) {
                Map<String, Object> returnMap = new HashMap<>(2);
                returnMap.put("id", successPkIds.get(0));
                DynamicObject org = (DynamicObject) this.getModel().getValue("org");
                returnMap.put("billno", String.format("%s-%s", this.getModel().getValue("billno"), org.getString("name")));
                this.getView().returnDataToParent(returnMap);
                this.getView().close();
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String org = this.getView().getFormShowParameter().getCustomParam("org");
        // Org arrives as a string; when the util reports it as null or 0, the org field is left
        // unset instead of being parsed.
        if (!DynamicObjDataUtil.isNullStringOr0Long(org)) {
            this.getModel().setValue("org", Long.parseLong(org));
        }
    }

}
