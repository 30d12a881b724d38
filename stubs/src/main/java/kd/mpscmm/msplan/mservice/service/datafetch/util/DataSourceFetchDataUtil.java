// Stand-in for the planning app's data-source query builder. It reads the data source configuration of a
// resource register from the store (mrp_resourceregister.dataconfig, a mrp_resource_dataconfig record: the
// source entity, an optional "field = value" condition, and rows mapping each standard column to a source
// field path) and builds the query module: the entity, the source paths to select, one select field
// "column(path)" per mapped column, and the filters (the condition, then the caller's extra filter).
package kd.mpscmm.msplan.mservice.service.datafetch.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msplan.mservice.service.datafetch.model.FetchDataQueryModule;

public class DataSourceFetchDataUtil {
    public static FetchDataQueryModule getQueryModuleByModel(Long resourceRegisterId, Object dataSource, QFilter extraFilter) {
        DynamicObject register = BusinessDataServiceHelper.loadSingle(resourceRegisterId, "mrp_resourceregister");
        DynamicObject ref = register == null ? null : register.getDynamicObject("dataconfig");
        if (ref == null) {
            throw new IllegalArgumentException("no data source configuration for resource register " + resourceRegisterId);
        }
        DynamicObject config = BusinessDataServiceHelper.loadSingle(ref.getPkValue(), "mrp_resource_dataconfig");
        FetchDataQueryModule module = new FetchDataQueryModule();
        module.setMt(config.getString("srcentity"));
        Set<String> paths = new LinkedHashSet<>();
        for (DynamicObject row : config.getDynamicObjectCollection("fieldentry")) {
            String path = row.getString("srcfield");
            paths.add(path);
            module.getSelFields().add(row.getString("stdfield").toLowerCase(Locale.ENGLISH) + "(" + path + ")");
        }
        module.setOql(String.join(",", paths));
        List<QFilter> filters = new ArrayList<>();
        if (StringUtils.isNotBlank(config.getString("filterfield"))) {
            filters.add(new QFilter(config.getString("filterfield"), "=", config.getString("filtervalue")));
        }
        if (extraFilter != null) {
            filters.add(extraFilter);
        }
        module.setqFilters(filters.toArray(new QFilter[0]));
        return module;
    }
}
