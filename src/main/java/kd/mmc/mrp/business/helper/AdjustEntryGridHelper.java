/*
 * Fills and pages the entryentitys grid of the adjustment-suggestion report; the total row count
 * is kept in the page cache under count_cache for the back and last buttons. The paging buttons
 * only move the pageindex field; its change event brings the rows of that page through
 * toPageIndex.
 */
package kd.mmc.mrp.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdjustEntryGridHelper {

    private static final String GRID = "entryentitys";
    private static final String PAGEINDEX = "pageindex";
    private static final String PAGESIZE = "pagesize";
    private static final String COUNT_CACHE = "count_cache";
    private static final int DEFAULT_PAGESIZE = 20;
    /** Fields of a suggestion shown on a grid row, under the same keys. */
    private static final String[] FIELDS = {"id", "billno", "billtype", "origindate", "adjustdate", "adjustsuggest",
        "adjustcause", "releasestatus", "releases", "dealer", "dealdate"};

    /** Fills the grid with the current page of the suggestions of the run in planno. */
    public static void fillDatas(IFormView view, AbstractFormDataModel model) {
        DynamicObject log = (DynamicObject) model.getValue("planno");
        QFilter byLog = new QFilter("caculatelog", "=", log == null ? 0L : log.getLong("id"));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("mrp_adjustsuggest", "id", new QFilter[] {byLog}, "id", -1)) {
            ids.add(row.getPkValue());
        }
        view.getPageCache().put(COUNT_CACHE, String.valueOf(ids.size()));
        int pageSize = getPageSize(model);
        int pageIndex = Math.max(1, Math.min(getPageIndex(model), pageCount(ids.size(), pageSize)));
        List<Object> pageIds = ids.subList((pageIndex - 1) * pageSize, Math.min(ids.size(), pageIndex * pageSize));
        Map<Object, DynamicObject> suggestions = BusinessDataServiceHelper.loadFromCache("mrp_adjustsuggest",
            String.join(",", FIELDS), new QFilter[] {new QFilter("id", "in", pageIds)});

        // The rows are written without change events, so filling never reaches the edit handlers.
        model.beginInit();
        model.setValue(PAGEINDEX, pageIndex);
        model.setValue(PAGESIZE, String.valueOf(pageSize));
        model.deleteEntryData(GRID);
        for (Object id : pageIds) {
            DynamicObject suggestion = suggestions.get(id);
            int row = model.createNewEntryRow(GRID);
            for (String field : FIELDS) {
                model.setValue(field, suggestion.get(field), row);
            }
        }
        model.endInit();
        view.updateView(GRID);
    }

    public static void toPageIndex(IFormView view, AbstractFormDataModel model, Integer pageIndex) {
        model.beginInit();
        model.setValue(PAGEINDEX, pageIndex == null ? 1 : pageIndex);
        model.endInit();
        fillDatas(view, model);
    }

    /** A new page size starts again from the first page. */
    public static void toPageSize(IFormView view, AbstractFormDataModel model, int pageSize) {
        model.beginInit();
        model.setValue(PAGESIZE, String.valueOf(pageSize));
        model.setValue(PAGEINDEX, 1);
        model.endInit();
        fillDatas(view, model);
    }

    public static void atFirst(IDataModel model) {
        model.setValue(PAGEINDEX, 1);
    }

    public static void toFront(IDataModel model) {
        model.setValue(PAGEINDEX, Math.max(1, getPageIndex(model) - 1));
    }

    public static void toBack(IDataModel model, int totalCount) {
        model.setValue(PAGEINDEX, Math.min(pageCount(totalCount, getPageSize(model)), getPageIndex(model) + 1));
    }

    public static void toLast(IDataModel model, int totalCount) {
        model.setValue(PAGEINDEX, pageCount(totalCount, getPageSize(model)));
    }

    private static int getPageIndex(IDataModel model) {
        Object value = model.getValue(PAGEINDEX);
        return value == null ? 1 : ((Number) value).intValue();
    }

    private static int getPageSize(IDataModel model) {
        Object value = model.getValue(PAGESIZE);
        int size = value == null || value.toString().trim().isEmpty() ? 0 : Integer.parseInt(value.toString().trim());
        return size > 0 ? size : DEFAULT_PAGESIZE;
    }

    private static int pageCount(int count, int pageSize) {
        return Math.max(1, (count + pageSize - 1) / pageSize);
    }
}
