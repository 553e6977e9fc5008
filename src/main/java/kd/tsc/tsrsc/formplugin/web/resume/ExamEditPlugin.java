/*
 * Drives an edit form for exam attachments that is opened inside a parent form. It tracks whether
 * an upload to the "examtest" panel is in progress and enables or disables every attachment panel
 * to match the form's status. After operations it switches the form between view and edit. The
 * "uploading" page-cache entry is set by the before-upload listener and cleared after the upload
 * or on a successful save or a cancel; beforeDoOperation reads it to block a cancel during an
 * upload. A successful save also stamps the current user and time onto the parent's application
 * record.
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

public final class ExamEditPlugin extends HRDataBaseEdit implements UploadListener, BeforeAttachmentUploadListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listeners are attached only when the form contains the "examtest" control; without them
        // the upload flag is never set, so the cancel guard never fires.
        AttachmentPanel examPanel = getView().getControl("examtest");
        if (examPanel != null) {
            examPanel.addUploadListener(this);
            examPanel.addBeforeUploadListener(this);
        }
    }

    public void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt){
        // Marks an upload as in progress; beforeDoOperation compares against exactly the value
        // "1".
        this.getPageCache().put("uploading", "1");
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Putting null clears the flag, so a later cancel is allowed again.
        this.getPageCache().put("uploading", null);
    }
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String SOURCE_WF = "WF";
        if(this.getView().getParentView() != null){
            // The custom parameter is written to this form's own show parameter, and only when the
            // form has a parent view.
            this.getView().getFormShowParameter().setCustomParam("SOURCE", SOURCE_WF);
        }
        //以面试新增考试
        Long appfileId = this.getView().getParentView() == null ? 0L : this.getView().getParentView().getModel().getDataEntity().getLong("id");
        if(appfileId != null && appfileId != 0L){
            this.getModel().setValue("appfile", appfileId);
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
        // Panel enablement is set before binding; the dirty flag is then reset so the setValue
        // above is not counted as an unsaved user change.
        setAttachmentStatus();
        this.getModel().setDataChanged(false);
    }
    
    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
    }
    
    /**
     * Enables every attachment panel found, or disables them all when the status is VIEW. The
     * status compared is the one on the form show parameter, not the view's current status.
     * Returns early when the form has no panels.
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
        // Depth-first walk: containers are recursed into, and only AttachmentPanel controls
        // contribute their key; the set drops duplicates.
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
        // A successful save and a cancel both return the form to view mode: the upload flag is
        // cleared, "attedit" is shown again, and form actions are sent through the parent view.
        if ((operateKey.equals("save") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) || operateKey.equals("btncancel")) {
            this.getPageCache().put("uploading", null);
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(true,new String[]{"attedit"});
            this.getView().updateView();
            this.getView().sendFormAction(getView().getParentView());
            
            AttachmentPanel att = this.getView().getControl("examtest");
            // Clears this page's cache entry keyed "TampAttCache" plus the page id, so the update
            // and refresh that follow do not reuse it.
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            att.getView().updateView();
            att.getView().invokeOperation("refresh");
            setAttachmentStatus();
            if(operateKey.equals("save")){
                // Only a save stamps the parent's application record; a cancel leaves it
                // unchanged.
                Long appfileId = this.getView().getParentView() == null ? 0L : this.getView().getParentView().getModel().getDataEntity().getLong("id");
                updateAppfileModifier(appfileId);
            }
        }
        // Enters EDIT and hides "attedit" while editing; setAttachmentStatus runs afterwards but
        // reads the show-parameter status.
        if (operateKey.equals("modify_donothing")) {
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(false,new String[]{"attedit"});
            setAttachmentStatus();
            this.getView().sendFormAction(getView().getParentView());
        }
    }
    
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // 获取操作标识
        String operateKey = operate.getOperateKey();
        // Cancel is refused while an upload is in progress, with a tip asking the user to retry
        // later; save is not checked here.
        if ("btncancel".equals(operateKey) && "1".equals(this.getPageCache().get("uploading"))) {
            args.setCancel(true);
            this.getView().showTipNotification(
                ResManager.loadKDString("附件上传中，请稍后再试。", "ExamEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));
        }
    }
    
    //修改申请附件实体的最后修改人及最后修改时间
    private void updateAppfileModifier(Long appfileId) {
        // A null or 0 id is ignored. Only modifier and modifytime are loaded, set to the current
        // user and time, and saved back; if no record matches, nothing is written.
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
