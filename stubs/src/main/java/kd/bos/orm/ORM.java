// Stand-in for the host platform's object-relational mapper, over the in-memory store.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entity) {
        return Store.newObject(entity);
    }

    public long genLongId(String entity) {
        return Store.genLongId();
    }

    public Object save(DynamicObject object) {
        return Store.save(object).getPkValue();
    }

    /** The first matching record; when the filters name entry fields, only the entry rows that match stay. */
    public DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = Query.records(entity, filters);
        if (found.isEmpty()) {
            return null;
        }
        DynamicObject bill = found.get(0);
        for (String entry : bill.getDataEntityType().getEntries().keySet()) {
            bill.getDynamicObjectCollection(entry).removeIf(row -> !Query.rowPasses(bill, entry, row, filters));
        }
        return bill;
    }
}
