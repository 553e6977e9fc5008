/*
 * Backs the candidate-facing offer letter page. On bind it loads the offer notice whose id arrives
 * in the bizCustomParam custom parameter, then shows either a tip panel or the letter content,
 * filling in the letter body and the attachment list. Accept and refuse take two passes: the first
 * pass cancels the real operation, runs it through validation and asks the user to confirm. The
 * confirm callback then marks the operation key in the page cache and invokes it again, so the
 * second pass goes through. After a successful accept or refuse, the notice is reloaded by the
 * stored noticeId to refresh the status panels and attachments.
 */
package kd.tsc.tsrsc.formplugin.web.offerletter;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.BindingContext;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.application.service.IOfferLetterApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;

public final class OfferLetterPCPlugin extends HRDataBaseEdit {


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

    }

    /**
     * 控件具体显示排版等在这里进行设置
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The notice id comes only from the bizCustomParam parameter of the opening request, and
        // load is called with it even when that parameter is absent.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object noticeId = formShowParameter.getCustomParam("bizCustomParam");

        DynamicObject offerNoticeDy = IOfferNoticeApplicationService.getInstance().load(noticeId);
        // Both the content panel and the tip panel start hidden, and every path below turns
        // exactly one of them back on.
        this.getView().setVisible(false, new String[]{"contentflex", "tipflex"});
        if (offerNoticeDy != null){

            // 通知单id
            this.getModel().setValue("noticeId", noticeId);

            // 单据状态
            String billStatus = offerNoticeDy.getString("billstatus");

            // 失效日期
            Date invaliddate = offerNoticeDy.getDate("invaliddate");

            // 通知单是否失效
            // 失效弹框提示
            // 已过期
            if ((invaliddate != null && HRDateTimeUtils.dayAfter(new Date(), invaliddate)) ||
                    billStatus.equals("L")) {// 过期
                // Reached when dayAfter(now, invaliddate) holds or the status is L. This runs
                // before the status check, so such a notice always shows the invalid-link text
                // rather than the not-available text.
                Label tipLabel = this.getControl("labelap");
                tipLabel.setText(ResManager.loadKDString("录用通知书已失效，该链接无法访问！", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                this.getView().setVisible(true, new String[]{"tipflex"});
                return;
            }

            // 判断通知单状态 是否已发送
            if (StringUtil.noneMatchStr(billStatus,new String[]{"J", "I"})) {
                Label tipLabel = this.getControl("labelap");
                tipLabel.setText(ResManager.loadKDString("当前没有可供查询的录用通知书，请检查链接地址或咨询HR", "OfferLetterPCPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));
                this.getView().setVisible(true, new String[]{"tipflex"});
                return;

            }

            this.getView().setVisible(true, new String[]{"contentflex"});

            // 信息提示
            this.getView().setVisible(false, new String[]{"flexpanelap"});
            if (invaliddate != null){
                // The validity panel appears only when a date exists, and the date is copied into
                // the model field the panel displays.
                this.getView().setVisible(true, new String[]{"flexpanelap"});
                // 失效日期
                this.getModel().setValue("invaliddate",invaliddate);
            }
            // All three status panels are hidden first so that at most one is visible afterwards;
            // afterDoOperation repeats the same hide-then-show step after a reply.
            this.getView().setVisible(false,new String[]{"flexpanelapj","flexpanelapk", "flexpanelapl"});
            // 区间显示控件
            if (billStatus.equals("J")){
                this.getView().setVisible(true,new String[]{"flexpanelapj"});

            }else if (billStatus.equals("K")){
                this.getView().setVisible(true,new String[]{"flexpanelapk"});

            }else if (billStatus.equals("L")){
                this.getView().setVisible(true,new String[]{"flexpanelapl"});
            }

            this.getView().setVisible(false,new String[]{"btnflex"});
            if (billStatus.equals("I")){
                // The accept and refuse buttons are shown only for status I, so a notice already
                // at J renders with no buttons.
                this.getView().setVisible(true,new String[]{"btnflex"});
            }

            // Body replacement and attachment setup run only on the content path, after visibility
            // has been settled.
            replaceOfferContent(offerNoticeDy);
            setAttFileVisble(offerNoticeDy);

        }else{
            // A null load result, from an unknown id or no id at all, shows the tip panel with
            // whatever default text labelap holds.
            this.getView().setVisible(true, new String[]{"tipflex"});
        }

    }

    /**
     * 对录用通知书正文进行替换
     *
     * @param offerNoticeDy 录用通知单
     */
    private void replaceOfferContent(DynamicObject offerNoticeDy) {
        // Takes the template text from offerlettercontent_tag and passes it to the keyword
        // replacement service, together with the notice, an empty parameter map and the fixed
        // value 1070. The returned text is set as the HTML control's content unchanged.
        Html html = this.getView().getControl("htmlap");

        String offerlettercontent = offerNoticeDy.getString("offerlettercontent_tag");

        Map<String,Object> customParams = new HashMap<>(16);

        // 获取录用通知书正文
        String replaceContent = IOfferLetterApplicationService.getInstance().
                getHrKeyWordReplaceWithScene(offerNoticeDy, customParams, offerlettercontent, 1070L);

        html.setConent(replaceContent);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();

        // The page-cache entry under the operation key marks the pass. It is empty on the user's
        // click and set to "true" by confirmCallBack before the operation is invoked again, so
        // this block intercepts only the first pass. confirmCallBack removes it after that run.
        if (key.equals("accept") && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            // 校验是否可接受录用
            args.setCancel(true);

            // Runs the same operation key locally on the current data entity, with onlyvalidate
            // set to "true", the shown form's app id and the ishasright flag. A failed result is
            // displayed and the flow stops there.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);

            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);

            } else {
                // On success a confirm box opens whose callback id is the operation key;
                // confirmCallBack uses that id to tell accept from refuse.
                this.getView().showConfirm(ResManager.loadKDString("该操作后不可撤销或变更，确认接受录用吗？", "OfferLetterPCPlugin_3", "tsc-tsrsc-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(key, this));

            }
        }else if (key.equals("refuse") && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            // 校验是否可拒绝录用
            args.setCancel(true);

            // Same validate-then-confirm sequence as accept, differing only in the key and the
            // confirmation text.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);

            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);

            } else {
                this.getView().showConfirm(ResManager.loadKDString("该操作后不可撤销或更改，确认拒绝录用吗？", "OfferLetterPCPlugin_4", "tsc-tsrsc-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(key, this));

            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // 成功
        if (operationResult != null && operationResult.isSuccess() &&
                (HRStringUtils.equals("refuse", operateKey) || HRStringUtils.equals("accept", operateKey))) {
            // After a successful reply the button area is hidden and pushed to the client at once,
            // so the buttons disappear without a reload.
            this.getView().setVisible(false,new String[]{"btnflex"});
            this.getView().updateView("btnflex");

            this.getView().setVisible(false,new String[]{"flexpanelapj","flexpanelapk", "flexpanelapl"});
            // The status is read from a fresh load by the id stored in beforeBindData, because the
            // operation has just changed it.
            Object noticeId = this.getModel().getValue("noticeId");
            DynamicObject offerNoticeDy = IOfferNoticeApplicationService.getInstance().load(noticeId);

            if (offerNoticeDy != null){
                String billStatus = offerNoticeDy.getString("billstatus");
                if (billStatus.equals("J")){
                    this.getView().setVisible(true,new String[]{"flexpanelapj"});

                }else if (billStatus.equals("K")){
                    this.getView().setVisible(true,new String[]{"flexpanelapk"});

                }else if (billStatus.equals("L")){
                    this.getView().setVisible(true,new String[]{"flexpanelapl"});
                }

                // Attachment handling is rerun because the new status may now be K or L.
                setAttFileVisble(offerNoticeDy);
            }

        }

        // The base handler is called only after the panels have been updated.
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // 同意
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult()) &&
                (HRStringUtils.equals("refuse",messageBoxClosedEvent.getCallBackId()) ||
                 HRStringUtils.equals("accept",messageBoxClosedEvent.getCallBackId())) ) {

                // The marker must be in the page cache before invokeOperation, so that the
                // re-entered beforeDoOperation finds a non-empty value and lets the operation run
                // instead of validating and asking again. It is removed after that run, so a
                // later click validates and asks again.
                this.getPageCache().put(messageBoxClosedEvent.getCallBackId(), "true");
                this.getView().invokeOperation(messageBoxClosedEvent.getCallBackId());
                this.getPageCache().remove(messageBoxClosedEvent.getCallBackId());
        }
    }

    private void setAttFileVisble(DynamicObject offerNoticeDy) {

        String billstatus = offerNoticeDy.getString("billstatus");
        // Attachment entries are changed only for status K or L; any other status leaves the
        // client list as bound.
        if (billstatus.equals("K") || billstatus.equals("L")) {

            AttachmentEdit attachmentfield = this.getControl("attachmentfield");
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // Row index 0 reads the field's value from the head data entity.
            BindingContext bindingContext = new BindingContext(dataEntity, 0);
            Object attachmentValue = attachmentfield.getBindingValue(bindingContext);
            // A non-list or empty value is left untouched; otherwise the list is read again from
            // the same context before being edited.
            if (attachmentValue instanceof List && !CollectionUtils.isEmpty((List)attachmentValue)) {
                List<Map<String, Object>> attachmentDataList = (List)attachmentfield.getBindingValue(bindingContext);

                for (Map<String, Object> attachmentMap : attachmentDataList) {
                    // Every entry gets visible set to "000", and the edited list then replaces the
                    // client-side v property of attachmentfield.
                    attachmentMap.put("visible", "000");
                }

                clientViewProxy.setFieldProperty("attachmentfield", "v", attachmentDataList);
            }
        }
    }
}
