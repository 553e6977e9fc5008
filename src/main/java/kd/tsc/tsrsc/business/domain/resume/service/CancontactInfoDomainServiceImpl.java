/*
 * Binds CommonDomain to tsrsc_cancontactinfo for candidate contact rows. loadOne is inherited, and
 * load is written out here.
 */
package kd.tsc.tsrsc.business.domain.resume.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 候选人联系方式领域服务（tsrsc_cancontactinfo）
 */
public class CancontactInfoDomainServiceImpl extends CommonDomain implements ICancontactInfoDomainService {
    public CancontactInfoDomainServiceImpl() {
        super("tsrsc_cancontactinfo");
    }

    @Override
    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        // The result comes from loadDynamicObjectArray with the filters alone, so the rows are
        // fully loaded objects.
        return loadDynamicObjectArray(filters);
    }
}
