/*
 * Binds CommonDomain to tsrsc_caneduexp for candidate education records.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 候选人教育经历领域服务（tsrsc_caneduexp）
 */
public class CaneduexpDomainServiceImpl extends CommonDomain implements ICaneduexpDomainService {
    public CaneduexpDomainServiceImpl() {
        super("tsrsc_caneduexp");
    }
}
