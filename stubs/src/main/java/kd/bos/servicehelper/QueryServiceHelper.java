// Stand-in for the host platform's query service, reading the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

/**
 * The algoKey argument is ignored. queryDataSet takes its column names from the parsed select
 * fields, and queryOne passes a top of 1 and gives null when no row comes back.
 */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return DataSet.of(new ArrayList<>(Query.fields(selectFields).keySet()), Query.query(entity, selectFields, filters, orderBy, top));
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Query.query(entity, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Query.records(entity, filters).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return Store.load(entity, pk) != null;
    }
}
