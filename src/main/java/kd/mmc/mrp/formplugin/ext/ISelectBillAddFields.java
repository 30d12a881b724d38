package kd.mmc.mrp.formplugin.ext;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description MRP选单计划增加字段插件
 * 
 */
@SdkPublic(scriptName = "MRP选单计划增加字段显示")
public interface ISelectBillAddFields {

    /**
     * @Description 新增字段
     */
    TableValueSetter addFields(TableValueSetter tableValueSetter);

    /**
     * @Description 新增字段赋值
     */
    TableValueSetter addValues(TableValueSetter tableValueSetter, RowMeta rowMeta, Row row);

    /**
     * @Description 获取自定义字段值
     */
    Map<String, Object> addReturnData(Map<String, Object> returnData, DynamicObject billData);

    /**
     * @Description 新增行
     */
    TableValueSetter addRow(TableValueSetter tableValueSetter, Map<String, Object> returnData);
}
