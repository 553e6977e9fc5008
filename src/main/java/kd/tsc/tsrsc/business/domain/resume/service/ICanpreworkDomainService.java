/*
 * Each getInstance call creates a fresh CanpreworkDomainServiceImpl, whose loadDynamicObjectArray
 * returns a DynamicObject array for the given filters.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 候选人工作经历领域服务
 */
public interface ICanpreworkDomainService {
    static ICanpreworkDomainService getInstance() {
        return new CanpreworkDomainServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
