// Stand-in for the host platform's data record: a map of field values with its entity type. Reference fields
// hold the referenced record, entries hold a DynamicObjectCollection, and dotted paths read through both.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.standin.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * The key is always read from the value stored under id, whatever the entity type declares,
     * while the platform's DynamicObject reads the type's primary-key property.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        // When the type declares no fields, the answer is whether a value has been set under that
        // name. The platform's DynamicObject answers from the type's declared properties.
        return type.isDeclared() ? type.getProperties().containsKey(name) || "id".equals(name) : values.containsKey(name);
    }

    public Object get(String path) {
        if (values.containsKey(path) || path.indexOf('.') < 0) {
            Object v = values.get(path);
            if (v == null && type.getEntries().containsKey(path)) {
                return getDynamicObjectCollection(path);
            }
            return v;
        }
        int dot = path.indexOf('.');
        Object head = get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head != null && "id".equals(rest) ? head : null;
    }

    public void set(String name, Object value) {
        String ref = type.getRefEntity(name);
        if (ref != null && value != null && !(value instanceof DynamicObject)) {
            value = Store.reference(ref, value);
        }
        values.put(name, value);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v.toString();
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public int getInt(String path) {
        return (int) toLong(get(path));
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (!(v instanceof DynamicObjectCollection)) {
            DynamicObjectType rowType = type.getEntries().get(name);
            v = new DynamicObjectCollection(rowType == null ? new DynamicObjectType(name, name) : rowType, this);
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    public LocaleString getLocaleString(String path) {
        return new LocaleString(getString(path));
    }

    /** A copy of this record and its entries; references stay shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = c.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
            } else {
                c.values.put(e.getKey(), v);
            }
        }
        return c;
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        try {
            return new SimpleDateFormat(v.toString().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + v, e);
        }
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            shown.put(e.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return type.getName() + shown;
    }
}
