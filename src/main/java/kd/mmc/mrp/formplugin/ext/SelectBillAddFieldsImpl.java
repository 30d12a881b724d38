/*
 * Default extension of the demand-bill selection: it adds no columns, values or return data and
 * hands back what it is given, so the grid keeps the standard columns.
 */
package kd.mmc.mrp.formplugin.ext;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;

/**
 * @Description MRP选单计划增加字段插件默认实现
 */
public class SelectBillAddFieldsImpl implements ISelectBillAddFields {
    @Override
    public TableValueSetter addFields(TableValueSetter tableValueSetter) {
        return tableValueSetter;
    }

    @Override
    public TableValueSetter addValues(TableValueSetter tableValueSetter, RowMeta rowMeta, Row row) {
        return tableValueSetter;
    }

    @Override
    public Map<String, Object> addReturnData(Map<String, Object> returnData, DynamicObject billData) {
        return returnData;
    }

    @Override
    public TableValueSetter addRow(TableValueSetter tableValueSetter, Map<String, Object> returnData) {
        return tableValueSetter;
    }
}
