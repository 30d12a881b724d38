/*
 * Helpers of the adjustment-suggestion report: the latest planning run, dates cut to a pattern,
 * the stored suggestion of a grid row and its dealer and deal date.
 */
package kd.mmc.mrp.business.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class AdjustSuggestHelper {

    public static long getLastCaculateLog() {
        throw new UnsupportedOperationException("J6");
    }

    public static long getLastCaculateLog(long currentLogId) {
        throw new UnsupportedOperationException("J6");
    }

    public static Date getFormDate(Date date, String pattern) {
        throw new UnsupportedOperationException("J6");
    }

    public static DynamicObject loadSingelBillData(IDataModel model, int rowIndex, String selectFields) {
        throw new UnsupportedOperationException("J6");
    }

    /**
     * 如果处理人为空，则获取当前用户填充处理人和处理日期
     */
    public static void loadDealInfo(IDataModel model, int rowIndex, DynamicObject adjust) {
        throw new UnsupportedOperationException("J6");
    }
}
