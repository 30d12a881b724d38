/*
 * Extension of the demand-bill selection, registered under MRP_SELECT_PLAN_FILTER: it may add a
 * filter to the data-source query and wrap the queried rows before they are read.
 */
package kd.mmc.mrp.business.custom.ext;

import kd.bos.algo.DataSet;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public interface ISelectBillPlanExt {

    /** An extra filter for the query, or null. */
    QFilter getQFilter(FormShowParameter showParameter);

    DataSet getRequireDataSet(DataSet dataSet);
}
