package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 录用通知单应用服务
 */
public interface IOfferNoticeApplicationService {
    static IOfferNoticeApplicationService getInstance() {
        return new OfferNoticeApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, Object pk);

    Object save(DynamicObject dataEntity);
}
