/*
 * Reshapes the rows queried for a data-source query module into the module's requirement columns.
 */
package kd.mmc.mrp.utils;

import kd.bos.algo.DataSet;
import kd.mpscmm.msplan.mservice.service.datafetch.model.FetchDataQueryModule;

public class DataSourceUtil {

    public static DataSet getDataSetByModel(FetchDataQueryModule queryModule, DataSet dataSet) {
        throw new UnsupportedOperationException("J19");
    }
}
