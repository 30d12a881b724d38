/*
 * Null-safe reads of records and model values: reference fields as records, primary keys as Long,
 * and id strings that stand for no record.
 */
package kd.mmc.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class DynamicObjDataUtil {

    /** True for null, blank, "null" and an id of 0. */
    public static boolean isNullStringOr0Long(String value) {
        if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) {
            return true;
        }
        try {
            return Long.parseLong(value.trim()) == 0L;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The record held in a reference field, or null. */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String prop) {
        Object value = obj == null ? null : obj.get(prop);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The record held in a field of the model, or null. */
    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String prop) {
        Object value = model == null ? null : model.getValue(prop);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The primary key as a Long, or null for no record or no key. */
    public static Long getDynamicObjectPK(DynamicObject obj) {
        Object pk = obj == null ? null : obj.getPkValue();
        if (pk == null) {
            return null;
        }
        return pk instanceof Number ? Long.valueOf(((Number) pk).longValue()) : Long.valueOf(pk.toString().trim());
    }
}
