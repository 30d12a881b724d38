// Stand-in for the host platform's data set column types, with value conversion.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class DataType {
    public static final DataType LongType = new DataType();
    public static final DataType StringType = new DataType();

    public static Object convertValue(DataType type, Object value) {
        if (value == null) {
            return null;
        }
        return type == LongType ? DynamicObject.toLong(value) : value.toString();
    }
}
