// Stand-in for the host platform's list filter panel set-up event.
package kd.bos.form.events;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event = new FilterContainerInitEvent();

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    /** The filter column of a field, or null when the panel has none. */
    public FilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn c : event.getCommonFilterColumns()) {
            if (fieldName.equals(c.getFieldName())) {
                return c;
            }
        }
        return null;
    }
}
