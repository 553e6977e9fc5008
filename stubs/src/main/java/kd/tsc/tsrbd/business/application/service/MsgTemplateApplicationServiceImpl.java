/*
 * Stand-in for the sister base-data module's message-template service over the store.
 */
package kd.tsc.tsrbd.business.application.service;

import kd.tsc.tsrbd.business.domain.CommonDomain;

public class MsgTemplateApplicationServiceImpl extends CommonDomain implements IMsgTemplateApplicationService {
    public MsgTemplateApplicationServiceImpl() {
        super("tsrbd_msgtemplate");
    }
}
