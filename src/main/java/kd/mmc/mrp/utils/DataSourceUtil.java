/*
 * Reshapes the rows queried for a data-source query module into the module's requirement columns:
 * each select field "column(path)" gives one column of that name, read from the queried column of
 * that source path (null when the query has no such column).
 */
package kd.mmc.mrp.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.mpscmm.msplan.mservice.service.datafetch.model.FetchDataQueryModule;

public class DataSourceUtil {

    public static DataSet getDataSetByModel(FetchDataQueryModule queryModule, DataSet dataSet) {
        List<String> columns = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String selectField : queryModule.getSelFields()) {
            int open = selectField.indexOf('(');
            columns.add(selectField.substring(0, open).trim());
            paths.add(selectField.substring(open + 1, selectField.lastIndexOf(')')).trim());
        }
        RowMeta rowMeta = dataSet.getRowMeta();
        List<Object[]> values = new ArrayList<>();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Object[] value = new Object[paths.size()];
            for (int i = 0; i < value.length; i++) {
                int index = rowMeta.getFieldIndex(paths.get(i), false);
                value[i] = index < 0 ? null : row.get(index);
            }
            values.add(value);
        }
        dataSet.close();
        return new DataSet(columns, values);
    }
}
