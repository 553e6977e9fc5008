/*
 * Binds CommonDomain to tsrsc_induction, so the interface's three lookups are inherited.
 */
package kd.tsc.tsrsc.business.domain.induction.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 入职协同申请单领域服务（tsrsc_induction）
 */
public class InductionDomainServiceImpl extends CommonDomain implements IinductionDomainService {
    public InductionDomainServiceImpl() {
        super("tsrsc_induction");
    }
}
