/*
 * Stand-in for the sister base-data module's org service: the HR business unit that serves an
 * administrative org for a business type, from the store's tsrbd_orgbizunit records
 * (adminorg, businesstype, hrbu).
 */
package kd.tsc.tsrbd.business.infrastructure.client.org.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IBizOrgUnitService {
    static IBizOrgUnitService getInstance() {
        return (adminOrgId, businessTypeId) -> {
            DynamicObject relation = new HRBaseServiceHelper("tsrbd_orgbizunit").loadOne(new QFilter[]{
                new QFilter("adminorg", "=", adminOrgId), new QFilter("businesstype", "=", businessTypeId)});
            return relation == null ? null : relation.getDynamicObject("hrbu");
        };
    }

    DynamicObject getHrbuFromOrg(long adminOrgId, Long businessTypeId);
}
