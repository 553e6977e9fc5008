/*
 * Drives a batch edit form for application relations. When the form binds, it takes the org from
 * the caller's SELECT_ORG_ID parameter or the current user's org. It then reads the "rsm" app
 * parameter for that org and shows either the plain attachment panel "advconap" or the "ai" panel.
 * Each embedded form's page id goes into the page cache as the form is shown, so the AI save can
 * later reach the embedded "tsrsc_appfileanalysis" page. After a successful "save_donothing", the
 * same "rsm" test picks the plain or the AI attachment save.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.ICandidateApplicationService;

/**
 * 批量编辑应聘关系
 */
public final class AppFileBacthEditPlugin extends HRDataBaseEdit implements EmbedFormListener {

    private static final Log logger = LogFactory.getLog(AppFileBacthEditPlugin.class);

    /**
     * candidate ServiceHelper
     */
    private final ICandidateApplicationService candidateServiceHelper = ICandidateApplicationService.getInstance();
    /**
     * Appfile ServiceHelper
     */
    private final IAppfileApplicationService appfileApplicationService = IAppfileApplicationService.getInstance();

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        FormShowParameter formShowParameter = event.getShowParameter();
        if (formShowParameter != null) {
            // Keyed by form id. saveAppFileAndAttachmentByAI looks up "tsrsc_appfileanalysis"
            // here, so that embedded form must have been shown before the save runs.
            getPageCache().put(formShowParameter.getFormId(), formShowParameter.getPageId());
            formShowParameter.setCustomParam("isbatch", "1");
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // A missing or empty SELECT_ORG_ID falls back to the org of the current request context.
        String selectOrgId = getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        if(selectOrgId != null && !"".equals(selectOrgId)){
            getView().getModel().setValue("org",selectOrgId);
        }else {
            getView().getModel().setValue("org",RequestContext.get().getOrgId());
        }
        // The parameter is read with the org just set. An empty value or "0" (any case) keeps the
        // plain attachment panel; any other value, e.g. "1", shows the AI panel instead.
        String rsm = (String)AppConfigUtil.getTsrscAppParam("rsm", getView().getModel().getDataEntity().getLong("org_id"));
        if(HRStringUtils.isEmpty(rsm) || HRStringUtils.equalsIgnoreCase("0", rsm)){ //不选择简历结构化时，显示原来附件
            getView().setVisible(true,new String[] { "advconap" });
            getView().setVisible(false,new String[] { "ai" });
        }else {
            getView().setVisible(true,new String[] { "ai" });
        getView().setVisible(false,new String[] { "advconap" });}
        getView().updateView("org");
        getView().updateView("advconap");
        getView().updateView("ai");
    }

    /**
     * 点击保存时，保存应聘关系和上传的附件。
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // "rsm" is read again with the org as it stands at save time, so a changed org can switch
        // which save path runs.
        String rsm = (String)AppConfigUtil.getTsrscAppParam("rsm", getView().getModel().getDataEntity().getLong("org_id"));
        // Attachments are saved only after the save operation itself returned a result that
        // succeeded.
        if("save_donothing".equals(operateKey)&& args.getOperationResult() !=null && args.getOperationResult().isSuccess()) {
            if(HRStringUtils.isEmpty(rsm) || HRStringUtils.equalsIgnoreCase("0", rsm)) {
                saveAppfileAndAttachment();
            }else{
                saveAppFileAndAttachmentByAI();
            }
        }
    }

    private void saveAppFileAndAttachmentByAI() {
        String pageId = getPageCache().get("tsrsc_appfileanalysis");
        AttachmentPanel att = getView().getView(pageId).getControl("attachmentpanelapbatch");
        DynamicObject dataEntity = getModel().getDataEntity();
        List<Map<String, Object>> attachmentData = att.getAttachmentData();
        // The embedded page id is passed along with the attachment rows and this form's data
        // entity. This path does not refresh the parent view.
        appfileApplicationService.saveAppFileByAI(pageId,attachmentData,dataEntity);
    }

    private void saveAppfileAndAttachment() {
        AttachmentPanel att = this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = att.getAttachmentData();
        DynamicObject dataEntity = getModel().getDataEntity();
        appfileApplicationService.saveAttachmentByData(attachmentData,dataEntity);
        // 刷新父页面，并关闭当前页面
        getView().getParentView().invokeOperation("refresh");
        getView().sendFormAction(getView().getParentView());
        getView().close();
    }

}
