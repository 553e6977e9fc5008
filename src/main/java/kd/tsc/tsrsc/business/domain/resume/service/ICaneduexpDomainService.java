/*
 * Each getInstance call creates a fresh CaneduexpDomainServiceImpl, whose loadDynamicObjectArray
 * returns a DynamicObject array for the given filters.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 候选人教育经历领域服务
 */
public interface ICaneduexpDomainService {
    static ICaneduexpDomainService getInstance() {
        return new CaneduexpDomainServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
