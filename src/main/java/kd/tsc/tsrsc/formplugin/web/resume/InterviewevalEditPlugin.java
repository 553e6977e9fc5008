/*
 * Drives an interview-evaluation attachment form that is opened inside a parent form. It follows
 * the same upload-flag protocol on the "interveval" panel: set before upload, cleared after upload
 * or on a successful save or a cancel, checked before cancel. Here the form enters edit mode in
 * beforeDoOperation on "modify" and returns to view mode in afterDoOperation on a successful save
 * or a cancel. The save and cancel buttons are shown only while editing. A successful save also
 * stamps the parent's application record with the current user and time.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeAttachmentUploadEvent;
import kd.bos.form.control.events.BeforeAttachmentUploadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;

public final class InterviewevalEditPlugin extends HRDataBaseEdit implements UploadListener, BeforeAttachmentUploadListener {

    private static final String ATTACHMENTKEY = "stdresumeattach";
    private static final String ATTCHPRE_IFRAME = "iframeap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listeners are attached only when the "interveval" control exists; without it the cancel
        // guard never triggers.
        AttachmentPanel intervevalPanel = getView().getControl("interveval");
        if (intervevalPanel != null) {
            intervevalPanel.addUploadListener(this);
            intervevalPanel.addBeforeUploadListener(this);
        }
    }

    public void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt){
        // Sets the "1" marker that beforeDoOperation checks before allowing a cancel.
        this.getPageCache().put("uploading", "1");
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Clearing to null re-enables cancel once the upload finishes.
        this.getPageCache().put("uploading", null);
    }
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String SOURCE_WF = "WF";
        if(this.getView().getParentView() != null){
            // The "SOURCE" parameter is written to this form's own show parameter, and only when a
            // parent view exists.
            this.getView().getFormShowParameter().setCustomParam("SOURCE", SOURCE_WF);
        }
        // The candidate id comes from the opener's custom parameters and is cast to Long; a
        // missing value or 0 leaves "candidate" unset.
        Long candidateId = formShowParameter.getCustomParam("candidateId");
        if(candidateId != null && candidateId != 0L){
            this.getModel().setValue("candidate", candidateId);
        }
        //源于录用审批-录用面谈
        if(this.getView().getParentView() != null && this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null){
            String isFromOffer = this.getView().getParentView().getFormShowParameter().getCustomParam("fromoffer");
            String isFromOfferNotice = this.getView().getParentView().getFormShowParameter().getCustomParam("fromoffernotice");
            String isFromInduction = this.getView().getParentView().getFormShowParameter().getCustomParam("frominduction");
            if(HRStringUtils.isNotEmpty(isFromOffer) || (HRStringUtils.isNotEmpty(isFromOfferNotice) || (HRStringUtils.isNotEmpty(isFromInduction)))){
                this.getView().setVisible(false,new String[]{"attedit"});
            }
        }
        // Resets the dirty flag so the candidate setValue above does not count as an unsaved
        // change.
        this.getModel().setDataChanged(false);
    }
    
    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // Panel enablement is applied here, after data loading, rather than during binding.
        setAttachmentStatus();
    }
    
    /**
     * Disables every attachment panel when the show-parameter status is VIEW and enables them
     * otherwise; does nothing if no panel exists.
     */
    private void setAttachmentStatus() {
        Set<String> attachmentKeys = new HashSet<String>(16);
        findAttachments(getView().getRootControl(), attachmentKeys);
        if (attachmentKeys.isEmpty()) {
            return;
        }
        if (getView().getFormShowParameter().getStatus().getValue() == OperationStatus.VIEW.getValue()){
            attachmentKeys.forEach(attachKey -> {
                getView().setEnable(Boolean.FALSE, new String[] {attachKey});
            });
        } else {
            attachmentKeys.forEach(attachKey -> {
                getView().setEnable(Boolean.TRUE, new String[] {attachKey});
            });
        }
    }
    
    private void findAttachments(Control control, Set<String> attachmentKeys) {
        // Recurses through containers and collects only AttachmentPanel keys; the set drops
        // duplicates.
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                findAttachments(item, attachmentKeys);
            }
        } else if (control instanceof AttachmentPanel) {
            attachmentKeys.add(control.getKey());
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        //操作标识
        final String operateKey = args.getOperateKey();
        // On a successful save or a cancel: clears the upload flag, returns to VIEW, shows
        // "attedit", and hides save and cancel again, reversing what "modify" did.
        if ((operateKey.equals("save") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) || operateKey.equals("btncancel")) {
            this.getPageCache().put("uploading", null);
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(true,new String[]{"attedit"});
            this.getView().setVisible(false, new String[] {"save", "btncancel"});
            this.getView().sendFormAction(getView().getParentView());
            
            AttachmentPanel att = this.getView().getControl("interveval");
            // Clears this page's "TampAttCache" entry keyed by page id before updating the panel's
            // view.
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            att.getView().updateView();
            // The refresh operation runs on the parent view, not on this form.
            this.getView().getParentView().invokeOperation("refresh");
            setAttachmentStatus();
            if(operateKey.equals("save")){
                // Only a save stamps the parent's application record.
                Long appfileId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
                updateAppfileModifier(appfileId);
            }
        }
    }
    
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // 获取操作标识
        String operateKey = operate.getOperateKey();
        // Cancel is blocked with a tip while the upload flag is "1".
        if ("btncancel".equals(operateKey) && "1".equals(this.getPageCache().get("uploading"))) {
            args.setCancel(true);
            this.getView().showTipNotification(
                ResManager.loadKDString("附件上传中，请稍后再试。", "InterviewevalEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));
        }
        // Edit mode is entered here, before the modify operation runs: save and cancel are shown,
        // "attedit" is hidden, panels are re-evaluated, and form actions are sent through the
        // parent view.
        if (operateKey.equals("modify")) {
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(true, new String[] {"save", "btncancel"});
            this.getView().setVisible(false,new String[]{"attedit"});
            setAttachmentStatus();
            this.getView().sendFormAction(getView().getParentView());
        }
    }
    
    //修改申请附件实体的最后修改人及最后修改时间
    private void updateAppfileModifier(Long appfileId) {
        // A null or 0 id is skipped. Otherwise only modifier and modifytime are loaded by id, set
        // to the current user and time, and saved; if no record is found, nothing is written.
        if(appfileId == null || appfileId == 0L) {
            return;
        }
        IAppfileApplicationService appfileService = IAppfileApplicationService.getInstance();
        DynamicObject appfile = appfileService.getMajorDomainService().loadOne("modifier,modifytime", new QFilter[]{new QFilter("id","=",appfileId)});
        if(appfile != null){
            appfile.set("modifier", RequestContext.get().getCurrUserId());
            appfile.set("modifytime", new Date());
            appfileService.getMajorDomainService().save(appfile);
        }
    }
}
