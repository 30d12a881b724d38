/*
 * The planning calendar of an org: the days (entry rows with a date) of the mpdm_calendar records the org may
 * use; whether it has any days, and its last day.
 */
package kd.mmc.mrp.model.date;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class OrgBasedCalendarModel {
    private Date maxDate;

    public OrgBasedCalendarModel(String orgId) {
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("mpdm_calendar", Long.parseLong(orgId));
        for (DynamicObject day : QueryServiceHelper.query("mpdm_calendar", "entryentity.date date", new QFilter[] {filter})) {
            Date date = day.getDate("date");
            if (date != null && (maxDate == null || date.after(maxDate))) {
                maxDate = date;
            }
        }
    }

    public boolean isEmpty() {
        return maxDate == null;
    }

    /**
     * 计划日历的最大日期
     */
    public CalendarDate getMaxDate() {
        Calendar date = Calendar.getInstance();
        date.setTime(maxDate);
        return new CalendarDate(date);
    }

    /** One day of the calendar. */
    public static class CalendarDate {
        private final Calendar date;

        public CalendarDate(Calendar date) {
            this.date = date;
        }

        public Calendar getDate() {
            return date;
        }
    }
}
