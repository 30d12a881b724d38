// Stand-in for the host platform's entity type: a name, a caption and its declared fields and entries.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final String caption;
    /** Declared fields by name; an entry field maps to its row type in {@link #entries}. Empty: any field is accepted. */
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name, String caption) {
        this.name = name;
        this.caption = caption == null ? name : caption;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    public void addProperty(String field, String type, String fieldCaption) {
        String cap = fieldCaption == null ? field : fieldCaption;
        properties.put(field, new IDataEntityProperty() {
            public String getName() {
                return field;
            }

            public String getCaption() {
                return cap;
            }

            public String getType() {
                return type;
            }

            public String toString() {
                return field;
            }
        });
    }

    public void addEntry(String field, DynamicObjectType rowType) {
        addProperty(field, "entry", rowType.caption);
        entries.put(field, rowType);
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public boolean isDeclared() {
        return !properties.isEmpty();
    }

    public IDataEntityProperty findProperty(String field) {
        return properties.get(field);
    }

    /** The entity a reference field points to, or null when the field is not a declared reference. */
    public String getRefEntity(String field) {
        IDataEntityProperty p = properties.get(field);
        if (p == null || entries.containsKey(field) || BASIC.containsKey(p.getType())) {
            return null;
        }
        return p.getType();
    }

    /** The entry that declares the field, or null. */
    public String findEntryOf(String field) {
        for (Map.Entry<String, DynamicObjectType> e : entries.entrySet()) {
            if (e.getValue().getProperties().containsKey(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    static final Map<String, String> BASIC = new LinkedHashMap<>();

    static {
        for (String t : new String[] {"text", "long", "int", "date", "bool", "decimal", "combo", "object"}) {
            BASIC.put(t, t);
        }
    }
}
