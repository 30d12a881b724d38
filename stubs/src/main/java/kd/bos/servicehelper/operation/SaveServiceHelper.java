// Stand-in for the host platform's save service, writing to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            Store.save(o);
        }
        return objects;
    }

    public static void update(DynamicObject object) {
        Store.save(object);
    }
}
