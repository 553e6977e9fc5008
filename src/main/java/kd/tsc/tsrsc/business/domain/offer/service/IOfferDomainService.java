/*
 * Declares read access for offer applications. getInstance returns a new OfferDomainServiceImpl,
 * and its CommonDomain base on tsrsc_offer serves both overloads.
 */
package kd.tsc.tsrsc.business.domain.offer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 录用申请单领域服务
 */
public interface IOfferDomainService {
    static IOfferDomainService getInstance() {
        return new OfferDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);

    /**
     * Same as the first overload, with the rows sorted by orderBy.
     */
    DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy);
}
