package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 录用申请单应用服务
 */
public interface IOfferApplicationService {
    static IOfferApplicationService getInstance() {
        return new OfferApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject loadOne(String selectFields, QFilter[] filters);
}
