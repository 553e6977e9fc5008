/*
 * Declares the offer application service. getInstance returns a new OfferApplicationServiceImpl,
 * whose CommonDomain base on tsrsc_offer serves the load, save and query methods.
 * OfferNoticeApplicationServiceImpl uses load and save to record a candidate's reply.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 录用申请单应用服务
 */
public interface IOfferApplicationService {
    static IOfferApplicationService getInstance() {
        return new OfferApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    Object save(DynamicObject dataEntity);

    /**
     * queryOne reads only the listed fields, while loadOne loads a full object matching the
     * filters.
     */
    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject loadOne(String selectFields, QFilter[] filters);

    /**
     * 应聘档案最新的录用申请单（含失效日期、模板、单号及录用通知书内容），没有时为 null
     */
    DynamicObject queryRecentTempDy(long appFileId);

    /**
     * 打开新增录用申请单：操作成功后，为操作所在的应聘档案新建录用申请单（自定义参数 appFileId）
     */
    void openHirePage(AbstractFormPlugin plugin, String operateKey, AfterDoOperationEventArgs args);
}
