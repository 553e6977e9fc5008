/*
 * Declares the onboarding application service; getInstance returns a new
 * InductionApplicationServiceImpl, which inherits both lookups from CommonDomain.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 入职协同申请单应用服务
 */
public interface IInductionApplicationService {
    static IInductionApplicationService getInstance() {
        return new InductionApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    DynamicObject loadOne(String selectFields, QFilter[] filters);
}
