/*
 * Helpers of the adjustment-suggestion report: the latest planning run, dates cut to a pattern,
 * the stored suggestion of a grid row and its dealer and deal date.
 */
package kd.mmc.mrp.business.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdjustSuggestHelper {

    private static final String LOG = "mrp_caculate_log";

    /** The newest run (by start date) that the report's run lookup offers, or 0 when there is none. */
    public static long getLastCaculateLog() {
        return lastLog(null);
    }

    /** The newest run of the plan that the given run calculated, or 0 when the given run is gone. */
    public static long getLastCaculateLog(long currentLogId) {
        DynamicObject current = QueryServiceHelper.queryOne(LOG, "plangram", new QFilter[] {new QFilter("id", "=", currentLogId)});
        return current == null ? 0L : lastLog(new QFilter("plangram", "=", current.get("plangram")));
    }

    private static long lastLog(QFilter planFilter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("clearstatus", "!=", 'B'));
        filters.add(new QFilter("operatmodekey", "!=", "mrp_simulation"));
        if (planFilter != null) {
            filters.add(planFilter);
        }
        DynamicObjectCollection logs = QueryServiceHelper.query(LOG, "id", filters.toArray(new QFilter[0]), "startdate desc, id desc", 1);
        return logs.isEmpty() ? 0L : logs.get(0).getLong("id");
    }

    public static Date getFormDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The stored mrp_adjustsuggest record behind a grid row, with the listed fields. */
    public static DynamicObject loadSingelBillData(IDataModel model, int rowIndex, String selectFields) {
        return BusinessDataServiceHelper.loadSingle(model.getValue("id", rowIndex), "mrp_adjustsuggest", selectFields);
    }

    /**
     * 如果处理人为空，则获取当前用户填充处理人和处理日期
     */
    public static void loadDealInfo(IDataModel model, int rowIndex, DynamicObject adjust) {
        if (adjust.get("dealer") != null) {
            return;
        }
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        adjust.set("dealer", userId);
        adjust.set("dealdate", now);
        model.setValue("dealer", userId, rowIndex);
        model.setValue("dealdate", now, rowIndex);
    }
}
