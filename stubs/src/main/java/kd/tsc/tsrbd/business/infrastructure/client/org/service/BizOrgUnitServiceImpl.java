/*
 * Stand-in for the sister base-data module's org service, from the store's tsrbd_orgbizunit
 * records (adminorg, businesstype, hrbu).
 */
package kd.tsc.tsrbd.business.infrastructure.client.org.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizOrgUnitServiceImpl implements IBizOrgUnitService {
    @Override
    public DynamicObject getHrbuFromOrg(long adminOrgId, Long businessTypeId) {
        DynamicObject relation = new HRBaseServiceHelper("tsrbd_orgbizunit").loadOne(new QFilter[]{
            new QFilter("adminorg", "=", adminOrgId), new QFilter("businesstype", "=", businessTypeId)});
        return relation == null ? null : relation.getDynamicObject("hrbu");
    }
}
