// Stand-in for the host platform's data set row: values by column name or index.
package kd.bos.algo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        int i = meta.getFieldIndex(name, true);
        if (i < 0) {
            throw new IllegalArgumentException("no column " + name);
        }
        return values[i];
    }

    public Long getLong(String name) {
        return toLong(get(name));
    }

    public Long getLong(int index) {
        return toLong(get(index));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }

    public Integer getInteger(String name) {
        Object v = get(name);
        return v == null ? null : (int) DynamicObject.toLong(v);
    }

    public Date getDate(String name) {
        return DynamicObject.toDate(get(name));
    }

    public Object[] values() {
        return values;
    }

    private static Long toLong(Object v) {
        return v == null ? null : DynamicObject.toLong(v);
    }
}
