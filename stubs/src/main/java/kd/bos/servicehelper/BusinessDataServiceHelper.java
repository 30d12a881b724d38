// Stand-in for the host platform's business data service: loads whole records from the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

/**
 * Each load method reads the store and ignores the selectProperties argument, so callers get whole
 * records; loadFromCache keys the records by primary key, in the order found.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Query.records(entity, filters).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject o : Query.records(entity, filters)) {
            out.put(o.getPkValue(), o);
        }
        return out;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return Store.newObject(entity);
    }
}
