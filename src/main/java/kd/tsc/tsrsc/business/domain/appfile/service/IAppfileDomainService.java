/*
 * Declares data access for application files. getInstance returns a new AppfileDomainServiceImpl,
 * whose inherited CommonDomain methods serve the query, load and save methods against
 * tsrsc_appfilesocial.
 */
package kd.tsc.tsrsc.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 应聘档案领域服务
 */
public interface IAppfileDomainService {
    static IAppfileDomainService getInstance() {
        return new AppfileDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject loadOne(String selectFields, QFilter[] filters);

    Object save(DynamicObject dataEntity);
}
