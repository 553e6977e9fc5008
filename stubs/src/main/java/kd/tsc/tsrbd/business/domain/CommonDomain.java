/*
 * Stand-in for the sister base-data module's generic domain service of one entity: queries, loads
 * and saves its records (here through the host's HR data service over the in-memory store).
 */
package kd.tsc.tsrbd.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonDomain {
    private final HRBaseServiceHelper helper;

    public CommonDomain(String entityName) {
        this.helper = new HRBaseServiceHelper(entityName);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return helper.queryOne(selectFields, filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return helper.queryOne(selectFields, pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return helper.query(selectFields, filters, orderBy);
    }

    public DynamicObject load(Object pk) {
        return helper.loadSingle(pk);
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return helper.loadOne(selectFields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    public Object save(DynamicObject record) {
        return helper.saveOne(record);
    }
}
