/*
 * Stand-in for the sister base-data module's offer template domain service over the store.
 */
package kd.tsc.tsrbd.business.domain.offertemplate;

import kd.tsc.tsrbd.business.domain.CommonDomain;

public class OfferTemplateDomainServiceImpl extends CommonDomain implements IOfferTemplateDomainService {
    public OfferTemplateDomainServiceImpl() {
        super("tsrbd_offertemplate");
    }
}
