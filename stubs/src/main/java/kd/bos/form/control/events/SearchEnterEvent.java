// Stand-in for the host platform's search box event: the fields searched and the values entered.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class SearchEnterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<Map<String, Object>> searchFields;

    public SearchEnterEvent(Object source, List<Map<String, Object>> searchFields) {
        super(source);
        this.searchFields = searchFields;
    }

    public List<Map<String, Object>> getSearchFields() {
        return searchFields;
    }
}
