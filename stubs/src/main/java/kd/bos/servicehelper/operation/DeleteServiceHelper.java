// Stand-in for the host platform's delete service, removing records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject o : Query.records(entity, filters)) {
            n += Store.delete(entity, o.getPkValue()) ? 1 : 0;
        }
        return n;
    }
}
