// Stand-in for the host platform's batch of entry rows: field names and row values.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public TableValueSetter addField(String field, Object... defaults) {
        fields.add(field);
        return this;
    }

    public TableValueSetter addRow(Object... values) {
        rows.add(values);
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
