package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;

/**
 * 应聘档案应用服务
 */
public interface IAppfileApplicationService {
    static IAppfileApplicationService getInstance() {
        return new AppfileApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    DynamicObject queryOne(String selectFields, Object pk);

    /** 应聘档案领域服务 */
    IAppfileDomainService getMajorDomainService();
}
