/*
 * Stand-in for the host platform's database: an in-memory store of records per entity. Records are
 * kept with their references as ids and handed out as copies, so a form changes the store only by
 * saving. Ids come from the host's one generator.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private final Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private long lastId = 100000L;
    private Map<String, String> snapshot = new LinkedHashMap<>();

    public synchronized long nextId() {
        return ++lastId;
    }

    private Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * Writes a record, giving it and its entry rows ids when they have none; returns its id. A
     * record read from the store updates its row, so one whose row was deleted since is not written.
     */
    public synchronized Object put(String entity, DynamicObject record) {
        if (Values.isEmptyId(record.getPkValue())) {
            record.values().put("id", nextId());
        } else if (record.isFromStore() && !table(entity).containsKey(Values.normalizeId(record.getPkValue()))) {
            return Values.normalizeId(record.getPkValue());
        }
        Object id = Values.normalizeId(record.getPkValue());
        if (id instanceof Long && (Long) id > lastId && (Long) id < 100000000L) {
            lastId = (Long) id;
        }
        table(entity).put(id, stored(record, entity));
        return id;
    }

    private DynamicObject stored(DynamicObject record, String entity) {
        DynamicObject copy = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : record.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entity);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (Values.isEmptyId(row.getPkValue())) {
                        row.values().put("id", nextId());
                    }
                    rows.add(stored(row, entity));
                }
                v = rows;
            } else if (v instanceof DynamicObject && (Metadata.get().refEntity(entity, e.getKey()) != null
                    || "fbasedataid".equals(e.getKey()))) {
                v = Values.normalizeId(v);
            } else if (v instanceof DynamicObject) {
                v = copy((DynamicObject) v);
            }
            copy.values().put(e.getKey(), v);
        }
        return copy;
    }

    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType().getName());
        copy.setFromStore(true);
        for (Map.Entry<String, Object> e : record.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(record.getDataEntityType().getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = copy((DynamicObject) v);
            }
            copy.values().put(e.getKey(), v);
        }
        return copy;
    }

    /**
     * A copy of the stored record, or null. An entity whose metadata names "rowsOf" (an entry of
     * another entity, "entity.entry") has that entry's rows as its records.
     */
    public synchronized DynamicObject find(String entity, Object id) {
        DynamicObject found = table(entity).get(Values.normalizeId(id));
        String rowsOf = Metadata.get().rowsOf(entity);
        if (found == null && rowsOf != null) {
            String[] owner = rowsOf.split("\\.");
            for (DynamicObject record : table(owner[0]).values()) {
                Object rows = record.values().get(owner[1]);
                for (DynamicObject row : rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows
                        : new DynamicObjectCollection()) {
                    if (Values.same(row.getPkValue(), id)) {
                        DynamicObject copy = new DynamicObject(entity);
                        copy.values().putAll(copy(row).values());
                        return copy;
                    }
                }
            }
        }
        return found == null ? null : copy(found);
    }

    /** Copies of the records that pass every filter, ordered by "field [asc|desc], ...". */
    public synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            DynamicObject candidate = copy(record);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(candidate))) {
                out.add(candidate);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            out.sort(order);
        }
        return out;
    }

    public synchronized boolean remove(String entity, Object id) {
        return table(entity).remove(Values.normalizeId(id)) != null;
    }

    /** Remembers the store as it is now; {@link #changes()} reports against it. */
    public synchronized void mark() {
        snapshot = dump();
    }

    private Map<String, String> dump() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> table : tables.entrySet()) {
            for (Map.Entry<Object, DynamicObject> record : table.getValue().entrySet()) {
                out.put(table.getKey() + " " + record.getKey(), Values.toJson(record.getValue()));
            }
        }
        return out;
    }

    /** One line for each record written or deleted since {@link #mark()}. */
    public synchronized List<String> changes() {
        List<String> lines = new ArrayList<>();
        Map<String, String> now = dump();
        for (Map.Entry<String, String> e : now.entrySet()) {
            if (!e.getValue().equals(snapshot.get(e.getKey()))) {
                lines.add("store " + e.getKey() + ": " + e.getValue());
            }
        }
        for (String key : snapshot.keySet()) {
            if (!now.containsKey(key)) {
                lines.add("store " + key + ": deleted");
            }
        }
        return lines;
    }
}
