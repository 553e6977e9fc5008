/*
 * Backs an intention-item form opened inside a candidate view, whose parent supplies the candidate
 * id and whose grandparent's custom parameters decide whether the attedit button stays visible. A
 * modify_donothing operation only switches the form to edit mode and hides attedit. A successful
 * save and a confirmed cancel return the form to view mode, refresh it, show attedit and push the
 * parent view's pending actions. That save also stamps the current time and user on the
 * candidate's app file.
 * Cancelling with unsaved changes opens a confirm box whose callback id, CLOSE_CONFIRM, links it
 * to confirmCallBack.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;

/**
 * 意向项 单据插件
 */
public final class IntentionEditPlugin extends HRDataBaseEdit {

    /**
     * Callback id shared by the confirm box opened in afterDoOperation and the check in
     * confirmCallBack; both must use the same value.
     */
    private static final String CLOSE_CONFIRM = "close_confirm";
    private final IAppfileApplicationService appfileApplicationService = IAppfileApplicationService.getInstance();

    @Override
    public void afterBindData(final EventObject evt) {
        super.afterBindData(evt);
        // 获取候选人id并set到model
        if (this.getView().getParentView() != null) {
            final Long candidateId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
            this.getModel().setValue("candidate", candidateId);
        }

        // 来源于offer、offer通知或入职办理时隐藏编辑按钮
        if (this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
            final String isFromOffer = (String)this.getView().getParentView().getParentView().getFormShowParameter()
                .getCustomParam("fromoffer");
            final String isFromOfferNotice = (String)this.getView().getParentView().getParentView()
                .getFormShowParameter().getCustomParam("fromoffernotice");
            final String isFromInduction = (String)this.getView().getParentView().getParentView().getFormShowParameter()
                .getCustomParam("frominduction");
            if (HRStringUtils.isNotEmpty(isFromOffer) || HRStringUtils.isNotEmpty(isFromOfferNotice)
                || HRStringUtils.isNotEmpty(isFromInduction)) {
                this.getView().setVisible(false, new String[] {"attedit"});
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate)args.getSource();
        final String operateKey = operate.getOperateKey();
        if ("modify_donothing".equals(operateKey)) {// 空操作
            // 取消服务端原有逻辑
            // 状态置为“编辑”
            args.setCancel(true);
            this.getView().setStatus(OperationStatus.EDIT);
            // The status is set on the show parameter as well as on the view, and the parameter is
            // then cached, so the stored parameter also records edit mode.
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            getView().cacheFormShowParameter();
            // Attedit stays hidden while editing and is shown again after save or a confirmed
            // cancel.
            this.getView().setVisible(false, new String[] {"attedit"});
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String operateKey = args.getOperateKey();
        if (operateKey.equals("save") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            this.getView().setVisible(true, new String[] {"attedit"});
            // Sends the parent view's pending actions so the parent form reflects the change.
            this.getView().sendFormAction(this.getView().getParentView());
            //获取candidateId
            final Long candidateId = this.getModel().getDataEntity().getLong("candidate.id");
            //附件修改触发属性修改人、属性修改时间修改
            if (candidateId != null && candidateId != 0) {
                // Loads only the modifytime and modifier fields of the app file for this
                // candidate; if none is found, nothing is saved.
                final DynamicObject appFile = appfileApplicationService.getMajorDomainService()
                    .loadOne("modifytime,modifier", new QFilter[] {new QFilter("candidate.id", "=", candidateId)});
                if (appFile != null) {
                    appFile.set("modifytime", new Date());
                    appFile.set("modifier", RequestContext.get().getCurrUserId());
                    appfileApplicationService.getMajorDomainService().save(appFile);
                }
            }
        }
        if (operateKey.equals("btncancel")) {// 取消时弹窗提示
            // Without unsaved changes the form returns to view mode at once, with no prompt.
            if (this.getModel().getDataChanged()) {
                final ConfirmCallBackListener confirmCallBackListener =
                    new ConfirmCallBackListener(IntentionEditPlugin.CLOSE_CONFIRM, this);
                // Cancel is labelled as going back to editing and Yes as leaving without saving;
                // only Yes is acted on in confirmCallBack.
                final Map<Integer, String> btnNameMaps = new HashMap<>(16);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                    ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                    ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
                this.getView()
                    .showConfirm(
                        ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                            "IntentionEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0]),
                        this.getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        confirmCallBackListener, btnNameMaps);
            } else {
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().setVisible(true, new String[] {"attedit"});
            }
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only Yes from this confirm box discards the edits: the refresh reloads stored data. Any
        // other result leaves the form in edit mode.
        if (IntentionEditPlugin.CLOSE_CONFIRM.equals(event.getCallBackId()) && event
            .getResult() == MessageBoxResult.Yes) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            this.getView().setVisible(true, new String[] {"attedit"});
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
