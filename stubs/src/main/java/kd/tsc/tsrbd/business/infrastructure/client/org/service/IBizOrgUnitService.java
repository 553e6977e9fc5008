/*
 * Stand-in for the sister base-data module's org service: the HR business unit that serves an
 * administrative org for a business type.
 */
package kd.tsc.tsrbd.business.infrastructure.client.org.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizOrgUnitService {
    static IBizOrgUnitService getInstance() {
        return new BizOrgUnitServiceImpl();
    }

    DynamicObject getHrbuFromOrg(long adminOrgId, Long businessTypeId);
}
