/*
 * Stand-in for the host platform's HR data service of one entity, over the in-memory store.
 * Queries hand out whole records (so every field, and the id, can be read whatever was
 * selected); saving writes the whole record.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private List<DynamicObject> find(QFilter[] filters, String orderBy) {
        return Host.current().store().query(entityName, filters, orderBy);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        return Host.current().store().find(entityName, pk);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        List<DynamicObject> found = find(filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The field list is ignored in this stub, which hands back the whole first matching record in
     * store order, or null when none matches, unlike the host's helper, which loads only the
     * selected fields.
     */
    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return loadOne(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadOne(filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return find(filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(QFilter[] filters) {
        return loadOne(filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(entityName, find(filters, null));
    }

    /** Writes the record (a new one gets an id) and returns its id. */
    public Object saveOne(DynamicObject record) {
        return Host.current().store().put(entityName, record);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject record : find(filters, null)) {
            Host.current().store().remove(entityName, record.getPkValue());
        }
    }
}
