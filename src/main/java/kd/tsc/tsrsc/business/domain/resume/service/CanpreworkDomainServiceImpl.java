/*
 * Binds CommonDomain to tsrsc_canprework for candidate work records.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 候选人工作经历领域服务（tsrsc_canprework）
 */
public class CanpreworkDomainServiceImpl extends CommonDomain implements ICanpreworkDomainService {
    public CanpreworkDomainServiceImpl() {
        super("tsrsc_canprework");
    }
}
