/*
 * Stand-in for the host platform: the value conversions its data layer makes (ids, numbers,
 * booleans, dates, comparison) and the plain JSON form the form runner prints records in.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Converts values the way the in-memory store and the form runner need them, and prints records as
 * plain JSON. Ids are normalized so that a number, a numeric string or a record all key the same
 * store row; Store relies on this for lookups and writes, and Host relies on it when applying a
 * scenario's writes. compare orders mixed values: nulls first, then as booleans, dates, numbers,
 * and finally as text. Store.query builds its ordering on compare, and Store.find matches
 * entry-row ids through same. fromJson and record turn scenario JSON into records, row collections
 * or arrays. plain, plainRecord and toJson turn them back into the text that Store.changes prints,
 * with references shown as their ids.
 */
public final class Values {
    private Values() {
    }

    public static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || "0".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0L
                && !(id instanceof BigDecimal && ((BigDecimal) id).signum() != 0));
    }

    /** Numbers and numeric strings become Long; other ids stay as they are. */
    public static Object normalizeId(Object id) {
        if (id instanceof DynamicObject) {
            return normalizeId(((DynamicObject) id).getPkValue());
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) id);
        }
        return id;
    }

    public static String toText(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    public static long toLong(Object v) {
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        String pattern = s.length() > 10 ? (s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm") : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(s.replace('T', ' '));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    private static boolean isDateLike(Object v) {
        return v instanceof Date || v instanceof LocalDate || v instanceof LocalDateTime
                || (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}.*"));
    }

    private static boolean isNumberLike(Object v) {
        return v instanceof Number || (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?"));
    }

    /** Compares two stored values the way the data layer does: numbers, dates, booleans, text. */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if ((a instanceof Date || b instanceof Date || a instanceof LocalDate || b instanceof LocalDate)
                && isDateLike(a) && isDateLike(b)) {
            return toDate(a).compareTo(toDate(b));
        }
        if (isNumberLike(a) && isNumberLike(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return toText(a).compareTo(toText(b));
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null || "".equals(a) || "".equals(b)) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        return compare(a, b) == 0;
    }

    /** A record as plain values: references as their ids, entries as lists of rows. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(plainRecord(row));
            }
            return rows;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date || v instanceof BigDecimal) {
            return toText(v);
        }
        if (v instanceof LocalDate || v instanceof LocalDateTime) {
            return v.toString();
        }
        if (v instanceof String && ((String) v).startsWith("rO0AB")) {
            return "base64 of " + toJson(SerializationUtils.deSerializeFromBase64((String) v));
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                out.add(plain(o));
            }
            return out;
        }
        return v;
    }

    public static Map<String, Object> plainRecord(DynamicObject record) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : record.values().entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof DynamicObject && ((DynamicObject) v).getPkValue() == null
                    ? plainRecord((DynamicObject) v) : plain(v));
        }
        return out;
    }

    /** Base64 of a serialized object prints as the object it holds. */
    public static String describe(Object data) {
        return data instanceof String ? (String) plain(data) : toJson(data);
    }

    public static String toJson(Object v) {
        return JSON.toJSONString(v instanceof DynamicObject ? plainRecord((DynamicObject) v) : plain(v));
    }

    /** Turns a JSON value of a scenario into a stored value: objects become records of the entity. */
    public static Object fromJson(Object v, String entity) {
        if (v instanceof JSONObject) {
            return record((JSONObject) v, null);
        }
        if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && !(((JSONArray) v).get(0) instanceof JSONObject)) {
            return ((JSONArray) v).stream().map(o -> fromJson(o, entity)).toArray();
        }
        if (v instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(entity);
            for (Object o : (JSONArray) v) {
                rows.add(record((JSONObject) o, entity));
            }
            return rows;
        }
        return v instanceof Integer ? ((Integer) v).longValue() : v;
    }

    public static DynamicObject record(JSONObject json, String entity) {
        DynamicObject record = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            record.values().put(e.getKey(), fromJson(e.getValue(), entity));
        }
        return record;
    }
}
