// Stand-in for the planning app's data-source query builder (filled by the J19 work).
package kd.mpscmm.msplan.mservice.service.datafetch.util;

import kd.bos.orm.query.QFilter;
import kd.mpscmm.msplan.mservice.service.datafetch.model.FetchDataQueryModule;

public class DataSourceFetchDataUtil {
    public static FetchDataQueryModule getQueryModuleByModel(Long resourceRegisterId, Object dataSource, QFilter extraFilter) {
        throw new UnsupportedOperationException("J19");
    }
}
