/*
 * Publishes or unpublishes purchase-forecast entries of an mrp_pur_fctdata record found through
 * the given entry ids. The execute method loads the record with only the entry fields it needs.
 * For each entry it either changes the publish flag and stamps publisher and modifier data from
 * the parameter object, or adds a warning. getTipMessage builds the text for those warnings.
 * Changes stay on the loaded entries, which are returned with the operation result; nothing here
 * writes them back.
 */
package kd.mmc.mrp.formplugin.forecast.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.mmc.mrp.common.result.PurForecastOperationPram;
import kd.mmc.mrp.common.result.PurForecastOperationResult;

public class PurForecastOperate {

    public static PurForecastOperationResult execute(
            String opKey,
            Map<Object, String> billnoMap,
            List<Object> currPkIds,
            PurForecastOperationPram pram){
        final OperationResult operationResult = new OperationResult();
        // Only the exact key "release" means publish; every other opKey is handled as unpublish.
        boolean isRelease = "release".equals(opKey);
        //查询分录
        final String selectFields = "id, entryentity.id, entryentity.issplited, entryentity.ispublished, entryentity.publisher, " +
                "entryentity.publish_time, entryentity.lastmodifier, entryentity.lastdatetime";
        DynamicObject data = ORM.create().queryOne("mrp_pur_fctdata", selectFields,
                new QFilter("entryentity.id", "in", currPkIds).toArray());
        DynamicObjectCollection collection = data.getDynamicObjectCollection("entryentity");
        int errorCount = 0;
        // 操作成功的分录id集合
        final List<Object> successPkIds = new ArrayList<>();
        for (DynamicObject dynamicObject : collection) {
            Object pkValue = dynamicObject.getPkValue();
            boolean published = "1".equals(dynamicObject.getString("ispublished"));
            String isSplited = dynamicObject.getString("issplited");
            // An entry passes only if its flag differs from the target and issplited is "N". For
            // example, release on an entry with ispublished "0" and issplited "N" passes, while
            // the same entry under any other opKey is rejected because false equals false.
            if(isRelease != published && "N".equals(isSplited)){
                successPkIds.add(pkValue);
                dynamicObject.set("publisher", pram.getPublisher());
                dynamicObject.set("publish_time", pram.getPublishDateTime());
                dynamicObject.set("ispublished", isRelease ? "1" : "0");
                dynamicObject.set("lastmodifier", pram.getModifier());
                dynamicObject.set("lastdatetime", pram.getModifyDateTime());
            }else{
                // errorCount++ gives each warning its own row index, counting from 0 in entry
                // order.
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo("error_code", ErrorLevel.Warning, errorCount++);
                // billnoMap is looked up by entry primary key, so an entry missing from it shows
                // null as its label.
                operateErrorInfo.setMessage(getTipMessage(billnoMap.get(pkValue), pram.getEnableStatusName(),
                        pram.getOperateName(), isSplited));
                operationResult.addErrorInfo(operateErrorInfo);
            }
        }
        // The bill count is the number of requested ids, not the number of entries actually
        // processed.
        operationResult.setBillCount(currPkIds.size());//设置单据的数量
        operationResult.setSuccessPkIds(successPkIds);
        return new PurForecastOperationResult(operationResult, collection);
    }


    /**
     * Checks the split state first, so any issplited other than "N", null included, gives the
     * split message even if the publish state is also wrong; otherwise the message names the
     * required enableStatusName.
     */
    public static String getTipMessage(String material ,String enableStatusName, String operateName, String isSplited) {
        if(!"N".equals(isSplited)){
            return String.format(ResManager.loadKDString("%1$s:拆分状态不为未拆分，不允许进行“%2$s”。",
                    "PurForecastOperate_0", "mmc-mrp-formplugin", new Object[0]), material, operateName);
        }
        return String.format(ResManager.loadKDString("%1$s:发布状态必须为%2$s才能%3$s。",
                "PurForecastOperate_1", "mmc-mrp-formplugin", new Object[0]), material, enableStatusName, operateName);
    }

}
