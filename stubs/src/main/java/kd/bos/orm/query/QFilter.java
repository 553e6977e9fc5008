/*
 * Stand-in for the host platform's query filter: a condition on a property path, joined with
 * others by and/or, and evaluated against the records of the in-memory store.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String compareType;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String compareType, Object value) {
        return and(new QFilter(property, compareType, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    /** Whether the record passes, the nested filters applied left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testOwn(record);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(DynamicObject record) {
        for (Object actual : valuesAt(record, property)) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    /** The values at a path; a path through an entry gives one value per row. */
    private static List<Object> valuesAt(DynamicObject record, String path) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = record.get(path.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                List<Object> out = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) head) {
                    out.addAll(valuesAt(row, path.substring(dot + 1)));
                }
                return out;
            }
        }
        return Collections.singletonList(record.get(path));
    }

    private boolean matches(Object actual) {
        switch (compareType) {
            case "=":
                return Values.same(actual, value);
            case "!=":
            case "<>":
                return !Values.same(actual, value);
            case ">":
                return actual != null && Values.compare(actual, value) > 0;
            case ">=":
                return actual != null && Values.compare(actual, value) >= 0;
            case "<":
                return actual != null && Values.compare(actual, value) < 0;
            case "<=":
                return actual != null && Values.compare(actual, value) <= 0;
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                String pattern = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Values.toText(actual instanceof DynamicObject
                        ? ((DynamicObject) actual).getPkValue() : actual).matches(pattern);
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new UnsupportedOperationException("QFilter compare type " + compareType);
        }
    }

    private boolean contains(Object actual) {
        Collection<?> options;
        if (value instanceof Collection) {
            options = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            options = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            List<Object> boxed = new ArrayList<>();
            for (long option : (long[]) value) {
                boxed.add(option);
            }
            options = boxed;
        } else {
            options = Collections.singletonList(value);
        }
        for (Object option : options) {
            if (Values.same(actual, option)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + compareType + " " + Values.toJson(value));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
