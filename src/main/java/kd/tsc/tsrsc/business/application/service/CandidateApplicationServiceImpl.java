/*
 * Binds the shared CommonDomain data access to tsrsc_candidate and hands out the domain services
 * for the candidate and for its contact, education and work records. Each getter returns a new
 * instance from that service's getInstance.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrsc.business.domain.resume.service.ICancontactInfoDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICandidateDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICaneduexpDomainService;
import kd.tsc.tsrsc.business.domain.resume.service.ICanpreworkDomainService;

/**
 * 候选人应用服务（tsrsc_candidate）
 */
public class CandidateApplicationServiceImpl extends CommonDomain implements ICandidateApplicationService {
    public CandidateApplicationServiceImpl() {
        // The interface's load and loadDynamicObjectArray are served by the inherited CommonDomain
        // acting on tsrsc_candidate.
        super("tsrsc_candidate");
    }

    @Override
    public ICandidateDomainService getMajorDomainService() {
        return ICandidateDomainService.getInstance();
    }

    @Override
    public ICancontactInfoDomainService getCancontactInfoDomainService() {
        return ICancontactInfoDomainService.getInstance();
    }

    @Override
    public ICaneduexpDomainService getCaneduexpDomainService() {
        return ICaneduexpDomainService.getInstance();
    }

    @Override
    public ICanpreworkDomainService getCanpreworkDomainService() {
        return ICanpreworkDomainService.getInstance();
    }
}
