/*
 * Binds CommonDomain to tsrsc_induction, so the interface's load and loadOne are inherited rather
 * than written here.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 入职协同申请单应用服务（tsrsc_induction）
 */
public class InductionApplicationServiceImpl extends CommonDomain implements IInductionApplicationService {
    public InductionApplicationServiceImpl() {
        super("tsrsc_induction");
    }
}
