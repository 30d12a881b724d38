/*
 * Value conversion for data-source rows: a missing value becomes the given default, any other is
 * converted to the default's type (Long, Integer, String, BigDecimal or Date).
 */
package kd.mmc.mrp.utils;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class MRPUtil {

    /** The default when the value is null or cannot be converted to the default's type. */
    public static Object convert(Object value, Object defaultValue) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return value == null ? defaultValue : value;
        }
        try {
            if (defaultValue instanceof String) {
                return value.toString();
            }
            if (defaultValue instanceof Date) {
                return value instanceof Number ? new Date(((Number) value).longValue()) : defaultValue;
            }
            BigDecimal number = new BigDecimal(value.toString().trim());
            if (defaultValue instanceof Long) {
                return number.longValue();
            }
            if (defaultValue instanceof Integer) {
                return number.intValue();
            }
            if (defaultValue instanceof BigDecimal) {
                return number;
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return value;
    }
}
