package kd.tsc.tsrsc.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 录用通知单应用服务（tsrsc_offernotice）
 */
public class OfferNoticeApplicationServiceImpl extends CommonDomain implements IOfferNoticeApplicationService {
    public OfferNoticeApplicationServiceImpl() {
        super("tsrsc_offernotice");
    }
}
