// Stand-in for the host platform's list filter panel at its set-up: its common filter columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
