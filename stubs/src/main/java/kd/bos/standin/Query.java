// Stand-in host: runs a query on the in-memory store. Filters are evaluated per record; when a selected or
// filtered field lies in an entry, each entry row gives one result row. Result rows are plain records whose
// fields are the selected expressions (or their aliases); a selected reference gives the referenced id.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    /** The selected expressions of a select list: alias to field path ("*" or blank: all fields). */
    public static Map<String, String> fields(String selectFields) {
        Map<String, String> out = new LinkedHashMap<>();
        if (selectFields == null) {
            return out;
        }
        for (String f : selectFields.split(",")) {
            String[] parts = f.trim().split("\\s+");
            if (parts[0].isEmpty() || "*".equals(parts[0])) {
                continue;
            }
            String alias = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2] : parts.length == 2 ? parts[1] : parts[0];
            out.put(alias, parts[0]);
        }
        return out;
    }

    /** The stored records of the entity that pass all filters (copies). */
    public static List<DynamicObject> records(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : Store.rows(entity)) {
            if (passes(o, filters)) {
                out.add(o.copy());
            }
        }
        return out;
    }

    public static boolean passes(DynamicObject record, QFilter[] filters) {
        String entry = entryOf(record, filters, new ArrayList<>());
        if (entry == null) {
            return test(resolver(record, null, null), filters);
        }
        for (DynamicObject row : record.getDynamicObjectCollection(entry)) {
            if (test(resolver(record, entry, row), filters)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one entry row of a record passes filters that name fields of that entry (others: true). */
    public static boolean rowPasses(DynamicObject record, String entry, DynamicObject row, QFilter[] filters) {
        String named = entryOf(record, filters, new ArrayList<>());
        return !entry.equals(named) || test(resolver(record, entry, row), filters);
    }

    /** Result rows of a query, ordered ("field [desc], ...") and cut to top when top > 0. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        Map<String, String> select = fields(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entity, entity);
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        Map<DynamicObject, Function<String, Object>> sources = new java.util.IdentityHashMap<>();
        for (DynamicObject record : Store.rows(entity)) {
            String entry = entryOf(record, filters, new ArrayList<>(select.values()));
            List<DynamicObject> rows = new ArrayList<>();
            if (entry == null) {
                rows.add(null);
            } else {
                rows.addAll(record.getDynamicObjectCollection(entry));
            }
            for (DynamicObject row : rows) {
                Function<String, Object> fields = resolver(record, entry, row);
                if (!test(fields, filters)) {
                    continue;
                }
                DynamicObject result = new DynamicObject(rowType);
                if (select.isEmpty()) {
                    result.getValues().putAll(record.getValues());
                }
                for (Map.Entry<String, String> s : select.entrySet()) {
                    Object v = fields.apply(s.getValue());
                    result.getValues().put(s.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                out.add(result);
                sources.put(result, fields);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+");
                // an order field is read on the record itself, whether it is selected or not
                Function<DynamicObject, Object> key = r -> select.containsKey(p[0]) ? r.get(p[0]) : sources.get(r).apply(p[0]);
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(key.apply(a), key.apply(b));
                c = p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            out.sort(order);
        }
        while (top > 0 && out.size() > top) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    private static boolean test(Function<String, Object> fields, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(fields)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The entry whose rows the query walks: the first one a selected or filtered path names. */
    private static String entryOf(DynamicObject record, QFilter[] filters, List<String> paths) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.addAll(f.getProperties());
                }
            }
        }
        DynamicObjectType type = record.getDataEntityType();
        for (String p : paths) {
            String head = p.split("\\.")[0];
            if (type.getEntries().containsKey(head) || record.getValues().get(head) instanceof DynamicObjectCollection) {
                return head;
            }
            if (type.isDeclared() && type.findProperty(head) == null && type.findEntryOf(head) != null) {
                return type.findEntryOf(head);
            }
        }
        return null;
    }

    private static Function<String, Object> resolver(DynamicObject record, String entry, DynamicObject row) {
        return path -> {
            if (row != null) {
                if (path.startsWith(entry + ".")) {
                    return row.get(path.substring(entry.length() + 1));
                }
                String head = path.split("\\.")[0];
                if (record.getDataEntityType().findProperty(head) == null && !record.getValues().containsKey(head)
                    && (row.containsProperty(head) || row.getValues().containsKey(head))) {
                    return row.get(path);
                }
            }
            return record.get(path);
        };
    }
}
