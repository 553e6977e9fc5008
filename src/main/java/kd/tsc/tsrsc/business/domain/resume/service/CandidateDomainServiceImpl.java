/*
 * Binds CommonDomain to tsrsc_candidate for the candidate domain service.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 候选人领域服务（tsrsc_candidate）
 */
public class CandidateDomainServiceImpl extends CommonDomain implements ICandidateDomainService {
    public CandidateDomainServiceImpl() {
        super("tsrsc_candidate");
    }
}
