/*
 * Binds CommonDomain to tsrsc_offer, so both query overloads are inherited.
 */
package kd.tsc.tsrsc.business.domain.offer.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 录用申请单领域服务（tsrsc_offer）
 */
public class OfferDomainServiceImpl extends CommonDomain implements IOfferDomainService {
    public OfferDomainServiceImpl() {
        super("tsrsc_offer");
    }
}
