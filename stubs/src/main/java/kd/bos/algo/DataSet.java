// Stand-in for the host platform's data set: the rows of a query, iterated once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Row> rows = new ArrayList<>();
    private int next;

    public DataSet(List<String> fields, List<Object[]> values) {
        this.meta = new RowMeta(fields);
        for (Object[] v : values) {
            rows.add(new Row(meta, v));
        }
    }

    /** A data set of query results, one column per selected field. */
    public static DataSet of(List<String> fields, DynamicObjectCollection results) {
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject r : results) {
            Object[] v = new Object[fields.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = r.get(fields.get(i));
            }
            values.add(v);
        }
        return new DataSet(fields, values);
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.subList(next, rows.size()).iterator();
    }

    public DataSet distinct() {
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Row r : rows.subList(next, rows.size())) {
            seen.putIfAbsent(Arrays.asList(r.values()), r.values());
        }
        return new DataSet(Arrays.asList(meta.getFieldNames()), new ArrayList<>(seen.values()));
    }

    @Override
    public void close() {
        // Closing only moves the cursor past the last row, so hasNext then gives false. The
        // platform's data set also frees its query resources on close.
        next = rows.size();
    }
}
