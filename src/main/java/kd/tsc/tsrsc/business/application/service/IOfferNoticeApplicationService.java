/*
 * Declares the offer-notice service. getInstance returns a new OfferNoticeApplicationServiceImpl,
 * whose CommonDomain base on tsrsc_offernotice serves the query, load and save methods. The
 * remaining methods record a candidate's answer on the originating offer, open a new notice after
 * a successful operation and open the reply dialog.
 */
package kd.tsc.tsrsc.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 录用通知单应用服务
 */
public interface IOfferNoticeApplicationService {
    static IOfferNoticeApplicationService getInstance() {
        return new OfferNoticeApplicationServiceImpl();
    }

    DynamicObject load(Object pk);

    /**
     * query returns every matching notice; the two queryOne overloads select one notice either by
     * filters or by primary key.
     */
    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, Object pk);

    Object save(DynamicObject dataEntity);

    DynamicObject loadOne(String selectFields, QFilter[] filters);

    /**
     * 记录候选人对录用的答复
     * The offer the notice was made from (offerbill) is marked accepted (1) or refused (0).
     */
    void offerAccept(DynamicObject offerNotice, int accepted);

    /**
     * 打开新增录用通知单：操作成功后，为操作所在的应聘档案新建录用通知单（自定义参数 appFileId）
     */
    void openHirePage(AbstractFormPlugin plugin, String operateKey, AfterDoOperationEventArgs args);

    /**
     * 打开录用通知答复弹窗（自定义参数 appfileId、noticeId），关闭后回调打开方
     */
    void handleOpenAnswerNotice(AbstractFormPlugin plugin, long appfileId, long offerNoticeId);
}
