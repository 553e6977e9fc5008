/*
 * Stand-in for the host platform's collection of data entities: a list of DynamicObject, used for
 * entry tables and query results.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final String entityName;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection(String entityName, Collection<DynamicObject> rows) {
        super(rows);
        this.entityName = entityName;
    }

    /** Appends a new empty row of the owning entity and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }
}
