/*
 * Binds CommonDomain to tsrsc_appfilesocial; the domain interface's query, load and save methods
 * all come from that base.
 */
package kd.tsc.tsrsc.business.domain.appfile.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 应聘档案领域服务（tsrsc_appfilesocial）
 */
public class AppfileDomainServiceImpl extends CommonDomain implements IAppfileDomainService {
    public AppfileDomainServiceImpl() {
        super("tsrsc_appfilesocial");
    }
}
