// Stand-in for the host platform's query filter: field, operator and value, joined with "and",
// evaluated on records of the in-memory store (operators =, !=, in).
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A filter joined with and is added to a list on this filter, and and returns this same filter; a
 * row passes only when this filter and every joined one pass. Values compare loosely: numbers
 * become BigDecimal, records become their primary key, and null equals an empty string or zero, so
 * a filter f = 0 passes a row whose f is null. An unknown operator throws only when a row is
 * tested, not when the filter is built.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every field path this filter and its joined filters read. */
    public List<String> getProperties() {
        List<String> all = new ArrayList<>();
        all.add(property);
        for (QFilter n : nests) {
            all.addAll(n.getProperties());
        }
        return all;
    }

    /** Whether a row passes, reading field paths through the given resolver. */
    public boolean test(Function<String, Object> fields) {
        boolean result = testSelf(fields.apply(property));
        for (QFilter n : nests) {
            result = result && n.test(fields);
        }
        return result;
    }

    private boolean testSelf(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return in(actual);
            default:
                throw new IllegalArgumentException("operator " + cp + " is not in the stand-in");
        }
    }

    private boolean in(Object actual) {
        Collection<?> options = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object o : options) {
            if (same(actual, o)) {
                return true;
            }
        }
        return false;
    }

    public static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b || "".equals(a) && b == null || a == null && "".equals(b) || isZero(a) && b == null || a == null && isZero(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            return x != null && y != null ? x.compareTo(y) == 0 : a.toString().equals(b.toString());
        }
        return a.equals(b);
    }

    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isZero(Object o) {
        return o instanceof BigDecimal && ((BigDecimal) o).signum() == 0;
    }

    private static Object norm(Object o) {
        if (o instanceof DynamicObject) {
            o = ((DynamicObject) o).getPkValue();
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof Character) {
            return o.toString();
        }
        return o;
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal num(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (QFilter n : nests) {
            sb.append(" and (").append(n).append(')');
        }
        return sb.toString();
    }
}
