/*
 * Each getInstance call creates a fresh CandidateDomainServiceImpl, and callers then fetch one
 * DynamicObject with loadOne from select fields and filters.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 候选人领域服务
 */
public interface ICandidateDomainService {
    static ICandidateDomainService getInstance() {
        return new CandidateDomainServiceImpl();
    }

    DynamicObject loadOne(String selectFields, QFilter[] filters);
}
