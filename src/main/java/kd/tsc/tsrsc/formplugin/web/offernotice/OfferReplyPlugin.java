/*
 * Handles the reply dialog for an offer notice. Before the ok operation runs, it cancels the reply
 * when the candidate file given by appfileId has any latest notice whose status is not I. After ok
 * succeeds, it writes the chosen reply result, the current user and the current time onto the
 * notice named by noticeId, then saves it and reports acceptance to the notice service. Finally it
 * refreshes and notifies the parent list and closes itself.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;

public final class OfferReplyPlugin extends AbstractFormPlugin {

    private final static Log LOG = LogFactory.getLog(OfferReplyPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        if (HRStringUtils.equals("ok", key)){
            // 当前简历id
            long appfileId = (Long)this.getView().getFormShowParameter().getCustomParam("appfileId");
            // 通知单是否有发送状态的单据
            DynamicObject[] offers = IOfferNoticeApplicationService.getInstance().query(
                    "id,billstatus,billno",
                    new QFilter[] { new QFilter("appfile", "=", appfileId),
                            new QFilter("islatest", "=", "1"),
                            new QFilter("billstatus", "!=", "I") });
            // A single matching row cancels the operation, so one latest notice in another status
            // blocks the reply for the whole candidate file.
            if (HRArrayUtils.isNotEmpty(offers)) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("请选择状态为“已发送”的录用通知单进行回复。", "OfferNoticeNewValidator_1", "tsc-tsrsc-opplugin", new Object[0]));
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess() && HRStringUtils.equals("ok", operateKey)) {
            // 通知单id
            long noticeId = (Long)this.getView().getFormShowParameter().getCustomParam("noticeId");
            // 回复结果
            String replyresult = (String)this.getModel().getValue("replyresult");
            // 通知单数据
            DynamicObject parentDy = IOfferNoticeApplicationService.getInstance().load(noticeId);
            if (parentDy == null) {
                LOG.info("OfferReplyPlugin ok dy is null");
            } else  {
                // 更新状态
                parentDy.set("billstatus",replyresult);

                // 回复人
                parentDy.set("answerperson",RequestContext.get().getCurrUserId());

                // 回复时间
                parentDy.set("answertime",new Date());
                // The notice is saved with the new status before offerAccept runs, so the service
                // receives it already holding the reply result.
                IOfferNoticeApplicationService.getInstance().save(parentDy);

                // A reply result of J passes 1 to offerAccept; any other value passes 0.
                int accepted = replyresult.equals("J") ? 1 : 0;
                IOfferNoticeApplicationService.getInstance().offerAccept(parentDy,accepted);

                this.getView().getParentView().invokeOperation("refresh");
                // 提示
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("回复录用通知成功。", "OfferReplyPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));

                // Pushes the refresh and success notification queued on the parent view to its
                // client before this dialog closes.
                this.getView().sendFormAction(this.getView().getParentView());
                // 关闭当前窗口
                this.getView().close();
            }
        }
    }

}
