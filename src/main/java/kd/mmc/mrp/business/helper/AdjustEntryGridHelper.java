/*
 * Fills and pages the entryentitys grid of the adjustment-suggestion report; the total row count
 * is kept in the page cache under count_cache for the back and last buttons.
 */
package kd.mmc.mrp.business.helper;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AdjustEntryGridHelper {

    public static void fillDatas(IFormView view, AbstractFormDataModel model) {
        throw new UnsupportedOperationException("J6");
    }

    public static void toPageIndex(IFormView view, AbstractFormDataModel model, Integer pageIndex) {
        throw new UnsupportedOperationException("J6");
    }

    public static void toPageSize(IFormView view, AbstractFormDataModel model, int pageSize) {
        throw new UnsupportedOperationException("J6");
    }

    public static void atFirst(IDataModel model) {
        throw new UnsupportedOperationException("J6");
    }

    public static void toFront(IDataModel model) {
        throw new UnsupportedOperationException("J6");
    }

    public static void toBack(IDataModel model, int totalCount) {
        throw new UnsupportedOperationException("J6");
    }

    public static void toLast(IDataModel model, int totalCount) {
        throw new UnsupportedOperationException("J6");
    }
}
