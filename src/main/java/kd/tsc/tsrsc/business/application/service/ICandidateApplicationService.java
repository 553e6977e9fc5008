package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrsc.business.domain.resume.service.ICancontactInfoDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICandidateDomainService;

/**
 * 候选人应用服务
 */
public interface ICandidateApplicationService {
    static ICandidateApplicationService getInstance() {
        return new CandidateApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    /** 候选人领域服务 */
    ICandidateDomainService getMajorDomainService();

    /** 候选人联系方式领域服务 */
    ICancontactInfoDomainService getCancontactInfoDomainService();
}
