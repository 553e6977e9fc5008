/*
 * Controls the contact-info edit form shown inside a resume. It hides the edit button when the
 * grandparent view was opened from an offer, offer-notice or induction flow. After a save it
 * switches to view mode, reloads, pushes the parent view's pending actions and stamps the
 * candidate's resume record with the current user and time. Leaving via btncancel with unsaved
 * changes opens a confirm box whose answer comes back through confirmCallBack under the
 * CLOSE_CONFIRM id; without changes the form just returns to view mode.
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
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;

/**
 * 候选人联系方式-编辑表单插件
 */
public final class CanContactInfoEditPlugin extends HRDataBaseEdit {

    /**
     * Callback id tying the discard-changes prompt in afterDoOperation to its handling in
     * confirmCallBack, so both places must use this same value.
     */
    private static final String CLOSE_CONFIRM = "close_confirm";

    // 简历附件信息服务
    private final IAppfileApplicationService appfileApplicationService = IAppfileApplicationService.getInstance();

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // Both levels are checked because the flags live on the grandparent's show parameters;
        // when there is no grandparent the edit button stays visible.
        if (getView().getParentView() != null && getView().getParentView().getParentView() != null) {

            String isFromOffer = getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffer");
            String isFromOfferNotice = getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffernotice");
            String isFromInduction = getView().getParentView().getParentView().getFormShowParameter().getCustomParam("frominduction");

            // 如果是从录用流程进入,则页面不显示编辑按钮
            if (HRStringUtils.isNotEmpty(isFromOffer) || HRStringUtils.isNotEmpty(isFromOfferNotice) || HRStringUtils.isNotEmpty(isFromInduction)) {
                getView().setVisible(false, "attedit");
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 获取被执行的操作编号
        String operateKey = args.getOperateKey();

        // 保存动作后，设置表单为查看态然后刷新
        if (operateKey.equals("save")) {
            getView().setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");

            // Sends the parent view's pending form actions so the parent redraws with the saved
            // data in the same response.
            getView().sendFormAction(this.getView().getParentView());

            // 保存动作后，更新人才简历所属基本信息的最后修改人与最后修改时间
            Long candidateId = getModel().getDataEntity().getLong("candidate.id");
            // A zero id means the record has no candidate, so there is no resume record to stamp.
            if (candidateId != null && candidateId != 0) {
                QFilter qFilter = new QFilter("candidate.id", "=", candidateId);
                // Only modifytime and modifier are loaded, which is enough because those are the
                // only fields set before the record is saved back.
                DynamicObject appFile = appfileApplicationService.getMajorDomainService().loadOne("modifytime,modifier", new QFilter[]{qFilter});
                if (appFile != null) {
                    appFile.set("modifytime", new Date());
                    appFile.set("modifier", RequestContext.get().getCurrUserId());

                    appfileApplicationService.getMajorDomainService().save(appFile);
                }
            }

        }

        // 当返回按钮点击时
        if (operateKey.equals("btncancel")) {
            // The user is only asked when the model holds edits; otherwise leaving loses nothing.
            if (getModel().getDataChanged()) {
                // 创建确认框监听器，便于确认框回调
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLOSE_CONFIRM, this);
                // 创建Map集合，用来保存按钮标签
                Map<Integer, String> btnNameMaps = new HashMap<>(16);
                // Button labels are keyed by MessageBoxResult value: Cancel returns to editing,
                // Yes leaves without saving, and only Yes is acted on in confirmCallBack.
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
                // 弹出询问用户确认框
                getView().showConfirm(
                        ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                                "IntentionEditPlugin_0", "tsc-tsrsc-formplugin"),
                        getModel().getChangeDesc(),
                        MessageBoxOptions.OKCancel,
                        ConfirmTypes.Default,
                        confirmCallBackListener,
                        btnNameMaps);
            } else {
                // 否则，直接退出
                getView().setStatus(OperationStatus.VIEW);
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Any other result, including Cancel, leaves the form in edit mode with the changes kept.
        if (CLOSE_CONFIRM.equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            // 点击确认框确定按钮，直接退出
            getView().setStatus(OperationStatus.VIEW);
            // Refresh reloads the record so the discarded edits are no longer shown, then the
            // parent receives its pending actions as it does after a save.
            getView().invokeOperation("refresh");
            getView().sendFormAction(this.getView().getParentView());
        }
    }
}
