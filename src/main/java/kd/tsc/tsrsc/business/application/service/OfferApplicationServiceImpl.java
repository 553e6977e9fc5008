package kd.tsc.tsrsc.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 录用申请单应用服务（tsrsc_offer）
 */
public class OfferApplicationServiceImpl extends CommonDomain implements IOfferApplicationService {
    public OfferApplicationServiceImpl() {
        super("tsrsc_offer");
    }
}
