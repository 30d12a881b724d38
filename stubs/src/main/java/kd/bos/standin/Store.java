// Stand-in host: the in-memory data store of records by entity name, and the counter that gives ids.
// Loads hand out copies and saves store copies, so a record changes only when it is saved.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> DATA = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    /** Empties the store (tests and the example start from here). */
    public static synchronized void reset() {
        DATA.clear();
        Host.reset();
    }

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Seeds a record from field/value pairs and saves it; an id is given when none is passed. */
    public static DynamicObject insert(String entity, Object... fieldsAndValues) {
        DynamicObject o = newObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            o.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return save(o);
    }

    /** Saves a copy of the record (giving it an id when it has none) and returns the record itself. */
    public static synchronized DynamicObject save(DynamicObject o) {
        if (DynamicObject.toLong(o.getPkValue()) == 0L) {
            o.set("id", genLongId());
        }
        DATA.computeIfAbsent(o.getDataEntityType().getName(), k -> new LinkedHashMap<>())
            .put(DynamicObject.toLong(o.getPkValue()), emptyText(o.copy()));
        return o;
    }

    /** A stored record's declared text fields that were never set hold empty text, as the database gives them. */
    private static DynamicObject emptyText(DynamicObject o) {
        for (IDataEntityProperty p : o.getDataEntityType().getProperties().values()) {
            if ("text".equals(p.getType())) {
                o.getValues().putIfAbsent(p.getName(), "");
            } else if (o.getValues().get(p.getName()) instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) o.getValues().get(p.getName())).forEach(Store::emptyText);
            }
        }
        return o;
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject o = table(entity).get(DynamicObject.toLong(id));
        return o == null ? null : o.copy();
    }

    /** The record a reference field points to: the stored one, or an empty record holding only the id. */
    public static synchronized DynamicObject reference(String entity, Object id) {
        DynamicObject o = table(entity).get(DynamicObject.toLong(id));
        if (o == null) {
            o = newObject(entity);
            o.getValues().put("id", DynamicObject.toLong(id));
        }
        return o;
    }

    /** The stored records of an entity (shared, for reading). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(DynamicObject.toLong(id)) != null;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }
}
