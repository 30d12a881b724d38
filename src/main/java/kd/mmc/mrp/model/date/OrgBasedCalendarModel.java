/*
 * The planning calendar of an org: whether it has any days, and its last day.
 */
package kd.mmc.mrp.model.date;

import java.util.Calendar;

public class OrgBasedCalendarModel {
    private final String orgId;

    public OrgBasedCalendarModel(String orgId) {
        this.orgId = orgId;
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("J1");
    }

    /**
     * 计划日历的最大日期
     */
    public CalendarDate getMaxDate() {
        throw new UnsupportedOperationException("J1");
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
