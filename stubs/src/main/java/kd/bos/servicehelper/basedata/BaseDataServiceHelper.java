// Stand-in for the host platform's base data service: base data an org may use is the data it created.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /** The stand-in keeps no base data cache (every load reads the store), so there is nothing to clear. */
    public static void clearCache(DynamicObject data) {
    }
}
