/*
 * Stand-in for the host platform's data entity: named values of one entity. Dotted paths
 * ("appfile.name") and the "<field>_id" form read through references; a reference field holding an
 * id is loaded from the in-memory store when the metadata names its entity; a multi-select reference
 * holds rows whose "fbasedataid" is the referenced record, and can be set from ids or such rows; a
 * date field holds a Date, an unset boolean field reads false and an unset multi-valued field (type
 * "multi") an empty collection. Names are matched without regard to case. Getters give 0 or false
 * for null numbers and booleans and parse numeric strings.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Host;
import kd.bos.stub.Metadata;
import kd.bos.stub.Values;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean fromStore;

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entityName);
    }

    /** The stand-in's own accessor: the values held, references as loaded or as ids. */
    public Map<String, Object> values() {
        return values;
    }

    /** The stand-in's own: whether the record was read from the store, so that a save updates its row. */
    public boolean isFromStore() {
        return fromStore;
    }

    public void setFromStore(boolean fromStore) {
        this.fromStore = fromStore;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            String ref = Metadata.get().refEntity(entityName, key);
            if (ref != null && value != null && !(value instanceof DynamicObject)) {
                value = isMulti(value) ? multi(ref, value, false) : resolve(ref, value);
                values.put(key, value);
            }
            return value;
        }
        for (String name : values.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return get(name);
            }
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(key.substring(dot + 1));
            }
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                return ((DynamicObjectCollection) head).get(0).get(key.substring(dot + 1));
            }
            return null;
        }
        if (key.endsWith("_id") && key.length() > 3) {
            Object ref = get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        String type = Metadata.get().type(entityName, key);
        if ("multi".equals(type)) {
            values.put(key, new DynamicObjectCollection(entityName));
            return values.get(key);
        }
        return "boolean".equals(type) ? Boolean.FALSE : null;
    }

    /** Loads the referenced record from the store; one missing there keeps only its id. */
    private static DynamicObject resolve(String entity, Object id) {
        if (Values.isEmptyId(id)) {
            return null;
        }
        DynamicObject found = Host.current().store().find(entity, id);
        if (found == null) {
            found = new DynamicObject(entity);
            found.values.put("id", Values.normalizeId(id));
        }
        return found;
    }

    private static boolean isMulti(Object value) {
        return value instanceof Object[] || value instanceof Collection;
    }

    /**
     * The rows of a multi-select reference: from ids, records or another field's rows (copied), or
     * the field's own rows with their references loaded.
     */
    private DynamicObjectCollection multi(String entity, Object value, boolean copy) {
        if (value instanceof DynamicObjectCollection && !copy) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                Object id = row.values.get("fbasedataid");
                if (id != null && !(id instanceof DynamicObject)) {
                    row.values.put("fbasedataid", resolve(entity, id));
                }
            }
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
            Object ref = value instanceof DynamicObjectCollection ? ((DynamicObject) item).get("fbasedataid") : item;
            rows.addNew().values.put("fbasedataid", ref instanceof DynamicObject ? ref : resolve(entity, ref));
        }
        return rows;
    }

    public void set(String key, Object value) {
        String ref = Metadata.get().refEntity(entityName, key);
        if (ref != null && value != null && !(value instanceof DynamicObject)) {
            value = isMulti(value) ? multi(ref, value, true) : resolve(ref, value);
        }
        if ("date".equals(Metadata.get().type(entityName, key))) {
            value = Values.toDate(value);
        }
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return Values.toText(v);
    }

    public long getLong(String key) {
        return Values.toLong(get(key));
    }

    public int getInt(String key) {
        return (int) Values.toLong(get(key));
    }

    public boolean getBoolean(String key) {
        return Values.toBoolean(get(key));
    }

    public Date getDate(String key) {
        return Values.toDate(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        if (!key.contains(".")) {
            values.put(key, rows);
        }
        return rows;
    }

    @Override
    public String toString() {
        return Values.toJson(this);
    }
}
