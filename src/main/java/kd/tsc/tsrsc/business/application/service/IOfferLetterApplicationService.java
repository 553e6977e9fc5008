package kd.tsc.tsrsc.business.application.service;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 录用通知书应用服务
 */
public interface IOfferLetterApplicationService {
    static IOfferLetterApplicationService getInstance() {
        return new OfferLetterApplicationServiceImpl();
    }

    /**
     * 替换录用通知书中的变量：每个场景变量 [名称] 换成它在单据上的值
     *
     * @param bill 录用申请单或录用通知单
     * @param customParams 自定义参数
     * @param template 录用通知书正文（HTML）
     * @param sceneId 场景
     * @return 替换后的正文
     */
    String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                        long sceneId);

    /**
     * 同上，另有按实体编码给出的附加数据（如未保存的拟录用定薪），其变量取自这些数据
     */
    String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                        long sceneId, Map<String, DynamicObject> additionalEntities);

    /**
     * 录用通知书链接参数
     * The link the candidate opens the letter with, under the field of the link variable. It
     * carries the notice id as bizCustomParam and the time the link expires.
     */
    Map<String, String> getOfferLetterLinkCustomParam(long noticeId, Date invaliddate);

    /**
     * 生成录用通知书PDF附件
     * The letter the notice page shows, its variables replaced from the notice, becomes a PDF,
     * encrypted with the password when one is given. It is added to the channel page's attachments
     * with filesource 999 (a generated PDF).
     */
    void addOfferLetterPdf(IFormView channelView, DynamicObject offerNotice, String password);
}
