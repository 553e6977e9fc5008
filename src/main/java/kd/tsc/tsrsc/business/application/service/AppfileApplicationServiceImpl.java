package kd.tsc.tsrsc.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;

/**
 * 应聘档案应用服务（tsrsc_appfilesocial）
 */
public class AppfileApplicationServiceImpl extends CommonDomain implements IAppfileApplicationService {
    public AppfileApplicationServiceImpl() {
        super("tsrsc_appfilesocial");
    }

    @Override
    public IAppfileDomainService getMajorDomainService() {
        return IAppfileDomainService.getInstance();
    }
}
