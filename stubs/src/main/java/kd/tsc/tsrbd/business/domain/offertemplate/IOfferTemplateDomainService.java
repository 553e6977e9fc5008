/*
 * Stand-in for the sister base-data module's offer template domain service (tsrbd_offertemplate,
 * whose emailtempcontext_tag holds the letter body).
 */
package kd.tsc.tsrbd.business.domain.offertemplate;

import kd.bos.dataentity.entity.DynamicObject;

public interface IOfferTemplateDomainService {
    static IOfferTemplateDomainService getInstance() {
        return new OfferTemplateDomainServiceImpl();
    }

    DynamicObject load(Object pk);
}
