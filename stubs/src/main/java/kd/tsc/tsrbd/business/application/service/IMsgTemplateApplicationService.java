/*
 * Stand-in for the sister base-data module's message-template service (tsrbd_msgtemplate: its
 * channels and, per channel, email title, body, attachments and SMS text).
 */
package kd.tsc.tsrbd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IMsgTemplateApplicationService {
    static IMsgTemplateApplicationService getInstance() {
        return new MsgTemplateApplicationServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
