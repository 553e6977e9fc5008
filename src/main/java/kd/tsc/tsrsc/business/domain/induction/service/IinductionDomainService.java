/*
 * Declares read access for onboarding applications. getInstance returns a new
 * InductionDomainServiceImpl, and its inherited CommonDomain methods on tsrsc_induction serve the
 * three lookups.
 */
package kd.tsc.tsrsc.business.domain.induction.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 入职协同申请单领域服务
 */
public interface IinductionDomainService {
    static IinductionDomainService getInstance() {
        return new InductionDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject loadOne(String selectFields, QFilter[] filters);
}
