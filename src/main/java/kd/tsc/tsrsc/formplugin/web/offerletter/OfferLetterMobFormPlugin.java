/*
 * Mobile page where a candidate views an offer notice and accepts or refuses it. beforeBindData
 * loads the notice named by the bizCustomParam show parameter and keeps its id in the noticeId
 * field. It then picks the visible panels from the notice's invalid date and status before
 * rendering the keyword-replaced letter HTML. Accept and refuse run in two passes:
 * beforeDoOperation cancels the first call, runs a validate-only operation and asks for
 * confirmation. confirmCallBack then sets a page-cache flag for that key and invokes the operation
 * again, which passes through this time. afterDoOperation reloads the notice by the stored id to
 * refresh the status panels.
 */
package kd.tsc.tsrsc.formplugin.web.offerletter;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IOfferLetterApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;

/*
 * 录用通知书：移动端表单插件
 */
public final class OfferLetterMobFormPlugin extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * 根据通知书状态控制页面显示，并格式化通知书内容
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object noticeId = formShowParameter.getCustomParam("bizCustomParam");
        DynamicObject offerNoticeDy = IOfferNoticeApplicationService.getInstance().load(noticeId);
        // Content and tip areas start hidden and each branch below reveals the one it needs; if no
        // notice loads, only the tip area is shown, with whatever text the label already holds.
        this.getView().setVisible(false, "contentflex", "tipflex");
        if (offerNoticeDy != null) {
            // Kept on the model so that afterDoOperation can reload the same notice after accept
            // or refuse.
            this.getModel().setValue("noticeId", noticeId);
            String billStatus = offerNoticeDy.getString("billstatus");
            Date invaliddate = offerNoticeDy.getDate("invaliddate");
            if (invaliddate != null) {
                // When dayAfter(now, invaliddate) is true, only the expiry tip shows, buttons and
                // info panels are hidden, and the letter content is never rendered.
                if (HRDateTimeUtils.dayAfter(new Date(), invaliddate)) {
                    Label tipLabel = this.getControl("labelap");
                    tipLabel.setText(ResManager.loadKDString("录用通知书已失效，该链接无法访问！", "OfferLetterPCPlugin_1",
                        "tsc-tsrsc-formplugin", new Object[0]));

                    this.getView().setVisible(true, "tipflex");
                    this.getView().setVisible(false, "btnflex", "flexpanelap4", "flexpanelap");
                    return;
                }
            }
            if (!billStatus.equals("J") && !billStatus.equals("I")) {
                Label tipLabel = this.getControl("labelap");
                tipLabel.setText(ResManager.loadKDString("当前没有可供查询的录用通知书，请检查链接地址或咨询HR",
                    "OfferLetterPCPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));

                this.getView().setVisible(true, "tipflex");
                this.getView().setVisible(false, "btnflex", "flexpanelap4", "flexpanelap");
                return;
            }

            this.getView().setVisible(true, "contentflex");
            this.getView().setVisible(false, "flexpanelap");
            // The deadline panel appears only when an invalid date exists; the date is formatted
            // as yyyy-MM-dd HH:mm:ss and placed into %s, with Locale.ROOT keeping String.format
            // independent of the default locale.
            if (invaliddate != null) {
                this.getView().setVisible(true, "flexpanelap");
                Label deadline = this.getControl("deadline");
                deadline.setText(String.format(Locale.ROOT,
                    ResManager.loadKDString("录用通知书将于%s失效，届时将无法通过该链接查看和恢复。", "OfferLetterPCPlugin_2",
                        "tsc-tsrsc-formplugin", new Object[0]),
                    HRDateTimeUtils.format(invaliddate, "yyyy-MM-dd HH:mm:ss")));
            }

            // At most one status panel shows: J, K and L each reveal their own panel, and any
            // other status shows none.
            this.getView().setVisible(false, "flexpanelapj", "flexpanelapk", "flexpanelapl");
            if (billStatus.equals("J")) {
                this.getView().setVisible(true, "flexpanelapj");
            } else if (billStatus.equals("K")) {
                this.getView().setVisible(true, "flexpanelapk");
            } else if (billStatus.equals("L")) {
                this.getView().setVisible(true, "flexpanelapl");
            }
            // The accept and refuse buttons are offered only while the status is I.
            this.getView().setVisible(false, "btnflex");
            if (billStatus.equals("I")) {
                this.getView().setVisible(true, "btnflex");
            }
            replaceOfferContent(offerNoticeDy);
        } else {
            this.getView().setVisible(true, "tipflex");
        }
    }

    /**
     * Reads the tagged letter content and has the offer letter service replace its HR keywords.
     * The service gets the notice, an empty parameter map and 1070 as the scene argument, and the
     * result is written into the htmlap control.
     */
    private void replaceOfferContent(DynamicObject offerNoticeDy) {
        Html html = this.getView().getControl("htmlap");
        String offerlettercontent = offerNoticeDy.getString("offerlettercontent_tag");
        // 准备关键字参数
        Map<String, Object> customParams = new HashMap<>(16);
        String replaceContent = IOfferLetterApplicationService.getInstance()
            .getHrKeyWordReplaceWithScene(offerNoticeDy, customParams, offerlettercontent, 1070L);
        html.setConent(replaceContent);
    }

    /**
     * 事前校验，弹出确定框
     * 
     * @param args
     *            事前校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        // First pass for accept: the page cache has no entry for this key, so the real operation
        // is cancelled. A validate-only run of the same operation on the current entity takes its
        // place, with the current app id and a rights flag set. Validation errors are shown; on
        // success the user is asked to confirm, with the key as the callback id.
        if ((key.equals("accept")) && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            args.setCancel(true);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult =
                operationService.localInvokeOperation(key, new DynamicObject[] {this.getModel().getDataEntity()},
                    operateOption);
            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
            } else {
                this.getView().showConfirm(
                    ResManager.loadKDString("该操作后不可撤销或变更，确认接受录用吗？", "OfferLetterPCPlugin_3",
                        "tsc-tsrsc-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(key, this));
            }
        } else if ((key.equals("refuse")) && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            args.setCancel(true);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult =
                operationService.localInvokeOperation(key, new DynamicObject[] {this.getModel().getDataEntity()},
                    operateOption);
            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
            } else {
                this.getView().showConfirm(
                    ResManager.loadKDString("该操作后不可撤销或更改，确认拒绝录用吗？", "OfferLetterPCPlugin_4",
                        "tsc-tsrsc-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(key, this));
            }
        }
    }

    /**
     * 接受或拒绝录用成功后，隐藏按钮并按最新状态显示面板
     * 
     * @param afterDoOperationEventArgs
     *            事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful accept or refuse changes the page; failures and other operations fall
        // straight through to the base handler.
        if (operationResult != null && operationResult.isSuccess()
            && (HRStringUtils.equals("refuse", operateKey) || HRStringUtils.equals("accept", operateKey))) {
            this.getView().setVisible(false, "btnflex");
            // updateView pushes the hidden button area to the client right away.
            this.getView().updateView("btnflex");

            this.getView().setVisible(false, "flexpanelapj", "flexpanelapk", "flexpanelapl");
            Object noticeId = this.getModel().getValue("noticeId");
            // The notice is reloaded so that the panels reflect the status after the operation;
            // for example, a reloaded status of K makes only flexpanelapk visible.
            DynamicObject offerNoticeDy = IOfferNoticeApplicationService.getInstance().load(noticeId);
            if (offerNoticeDy != null) {
                String billStatus = offerNoticeDy.getString("billstatus");
                if (billStatus.equals("J")) {
                    this.getView().setVisible(true, "flexpanelapj");
                } else if (billStatus.equals("K")) {
                    this.getView().setVisible(true, "flexpanelapk");
                } else if (billStatus.equals("L")) {
                    this.getView().setVisible(true, "flexpanelapl");
                }
            }
        }
        // The base handler runs last, after the panels have been set.
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    /**
     * 获取确定框返回结果
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on an accept or refuse confirmation proceeds; Cancel leaves the cache empty,
        // so the next click starts again with the validation pass.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())
            && (HRStringUtils.equals("refuse", messageBoxClosedEvent.getCallBackId())
                || HRStringUtils.equals("accept", messageBoxClosedEvent.getCallBackId()))) {
            // The flag makes beforeDoOperation let the re-invoked operation through. It is removed
            // after that run, so a later click on the same key validates and asks again.
            this.getPageCache().put(messageBoxClosedEvent.getCallBackId(), "true");
            this.getView().invokeOperation(messageBoxClosedEvent.getCallBackId());
            this.getPageCache().remove(messageBoxClosedEvent.getCallBackId());
        }
    }

}
