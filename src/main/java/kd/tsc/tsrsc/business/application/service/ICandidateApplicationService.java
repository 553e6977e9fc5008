/*
 * Declares the candidate service. Each getInstance call returns a new
 * CandidateApplicationServiceImpl, whose CommonDomain base supplies load and
 * loadDynamicObjectArray for tsrsc_candidate. AppfileApplicationServiceImpl.saveResumeAndAtt uses
 * load here to check that a candidate still exists.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrsc.business.domain.resume.service.ICancontactInfoDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICandidateDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICaneduexpDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICanpreworkDomainService;

/**
 * 候选人应用服务
 */
public interface ICandidateApplicationService {
    static ICandidateApplicationService getInstance() {
        return new CandidateApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    /**
     * Returns every candidate that matches all of the filters.
     */
    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    /** 候选人领域服务 */
    ICandidateDomainService getMajorDomainService();

    /** 候选人联系方式领域服务 */
    ICancontactInfoDomainService getCancontactInfoDomainService();

    /** 候选人教育经历领域服务 */
    ICaneduexpDomainService getCaneduexpDomainService();

    /** 候选人工作经历领域服务 */
    ICanpreworkDomainService getCanpreworkDomainService();
}
