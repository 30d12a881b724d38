// Stand-in for the host platform's row metadata of a data set: its column names.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<String> fields;

    public RowMeta(List<String> fields) {
        this.fields = fields;
    }

    public String[] getFieldNames() {
        return fields.toArray(new String[0]);
    }

    /** Column index of a name (case-insensitive), or -1. */
    public int getFieldIndex(String name, boolean ignored) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
