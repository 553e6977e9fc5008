/*
 * Declares access to candidate contact rows. getInstance returns a new
 * CancontactInfoDomainServiceImpl, whose load returns every row matching the filters, while
 * loadOne returns a single row.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 候选人联系方式领域服务
 */
public interface ICancontactInfoDomainService {
    static ICancontactInfoDomainService getInstance() {
        return new CancontactInfoDomainServiceImpl();
    }

    DynamicObject[] load(String selectFields, QFilter[] filters);

    DynamicObject loadOne(String selectFields, QFilter[] filters);
}
