/*
 * Drives the editable candidate profile form. It keeps age in step with birthday, switches the
 * form between view and edit state, and opens the modal sub-forms listed in RELATIONMAP. It also
 * runs an attachment panel that has its own modify, save and cancel buttons. The page-cache key
 * "ismodify" carries edit mode across requests; it is reread after binding, after a sub-form
 * closes and after every operation to reset the show parameter status. The page-cache key
 * "uploading" marks an attachment upload in progress and blocks attachment save and cancel until
 * it is cleared. Sub-form closes and attachment saves both stamp the linked application file's
 * modifier and modify time.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeAttachmentUploadEvent;
import kd.bos.form.control.events.BeforeAttachmentUploadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;

/**
 * 人才基本信息表单插件
 */
public final class CandidateBaseEditPlugin extends HRDataBaseEdit implements UploadListener, BeforeAttachmentUploadListener{
    private static final Log LOG = LogFactory.getLog(CandidateBaseEditPlugin.class);
    // 新增按钮标识
    private static final String ADD_CANEDUEXP = "add_caneduexp";
    private static final String ADD_CANPREWORK = "add_canprework";
    private static final String ADD_CANPROJECTEXP = "add_canprojectexp";
    private static final String ADD_CANLGABILITY = "add_canlgability";
    private static final String ADD_RSMPROSK = "add_rsmprosk";
    private static final String ADD_CANOCPQUAL = "add_canocpqual";
    private static final String ADD_CANCRE = "add_cancre";
    // 人才id
    private static final String CANDIDATEID = "candidateId";
    /**
     * Callback id for the unsaved-changes confirm raised on btncancel; confirmCallBack acts only
     * on replies that carry this id.
     */
    private static final String CLOSE_CONFIRM = "close_confirm";
    // 按钮对应需要跳转的子表单
    private static final Map<String, String> RELATIONMAP = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(16) {
        {
            // Each key is an operation key handled in afterDoOperation, and each value is the form
            // id opened for it. The value also becomes the close-callback action id, which
            // closedCallBack passes to updateView as a control key.
            put(ADD_CANEDUEXP, "tsrsc_caneduexp");
            put(ADD_CANPREWORK, "tsrsc_canprework");
            put(ADD_CANPROJECTEXP, "tsrsc_canprojectexp");
            put(ADD_CANLGABILITY, "tsrsc_canlgability");
            put(ADD_RSMPROSK, "tsrsc_rsmprosk");
            put(ADD_CANOCPQUAL, "tsrsc_canocpqual");
            put(ADD_CANCRE, "tsrsc_cancre");
        }
    });



    /**
     * Hooks this plugin to the attachment panel so beforeAttachmentUpload and upload can maintain
     * the "uploading" flag; the null check lets the plugin run on layouts without that panel.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = getView().getControl("attachmentpanelap");
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
            attachmentPanel.addBeforeUploadListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Recomputes age whenever birthday changes; a cleared birthday yields 0 through
        // calculateAgeFromBirthDate.
        if (HRStringUtils.equalsIgnoreCase("birthday", name)) {
            Date birthday = this.getModel().getDataEntity().getDate("birthday");
            int age = calculateAgeFromBirthDate(birthday);
            this.getModel().setValue("age", age);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // A parent view means this form is shown inside another page, and only then is the
        // SOURCE=WF marker put on the show parameter.
        if (this.getView().getParentView() != null) {
            this.getView().getFormShowParameter().setCustomParam("SOURCE","WF");
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        setButtonVisible();
        // The attachment panel starts read-only with only its modify button shown;
        // attachmentOperate toggles these controls when attment_modify, attment_save or
        // attment_cancel run.
        this.getView().setVisible(false, new String[]{"attment_save","attment_cancel"});
        this.getView().setEnable(Boolean.FALSE,new String[]{"attachmentpanelap"});
        AttachmentPanel att = this.getView().getControl("attachmentpanelap");
        if (att != null) {
            att.addUploadListener(this);
            att.addBeforeUploadListener(this);
        }

        // Edit mode survives re-binding only through the "ismodify" page-cache flag, and the show
        // parameter is cached afterwards so later requests read the same status.
        if (this.getView().getPageCache().get("ismodify") != null) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        } else {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt) {
        // Marks an upload as in progress so beforeDoOperation refuses attment_save and
        // attment_cancel until upload clears the flag.
        this.getPageCache().put("uploading", "1");
    }

    @Override
    public void upload(UploadEvent evt) {
        // Putting null clears the flag; beforeDoOperation compares with "1", so a missing value
        // counts as not uploading.
        this.getPageCache().put("uploading", null);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 修改按钮
        if (operateKey.equals("modify") ) {
            args.setCancel(true);
            this.getView().getPageCache().put("ismodify", "1");
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().cacheFormShowParameter();
            this.setAttachmentStatus();
        }
        // Both attachment buttons are blocked while "uploading" is "1", since saving or discarding
        // would act on a panel whose upload has not finished.
        if (("attment_cancel".equals(operateKey) || "attment_save".equals(operateKey)) && "1".equals(this.getPageCache().get("uploading"))) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "CandidateBaseEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Sub-forms open only after the add operation itself succeeded; operation keys absent from
        // RELATIONMAP get null and are skipped by the empty check.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            long candidateId = this.getModel().getDataEntity().getLong("id");
            // 跳转的表单ID
            String entryNumber = RELATIONMAP.get(operateKey);
            if (!HRStringUtils.isEmpty(entryNumber)) {
                // 打开新增子表单
                this.openAddNewPage(entryNumber, candidateId);
            }
        }
        // After a successful save the form leaves edit mode and returns to view state, asks the
        // parent view, when there is one, to refresh, and sends the queued actions to it.
        if (operateKey.equals("save") && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            this.getView().getPageCache().put("ismodify", null);
            this.getView().setStatus(OperationStatus.VIEW);
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
            this.getView().cacheFormShowParameter();
        }

        // Cancelling with unsaved model changes asks for confirmation and shows the change
        // description. The Cancel button is relabelled to return to editing and Yes to leave
        // without saving; confirmCallBack handles the reply under close_confirm. Without changes,
        // the edit flag is dropped and the view goes straight back to view state.
        if (operateKey.equals("btncancel")) {
            if (this.getModel().getDataChanged()) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLOSE_CONFIRM, this);
                Map<Integer, String> btnNameMaps = new HashMap(16);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
                this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。", "IntentionEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0]), this.getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
            } else {
                this.getView().getPageCache().put("ismodify", null);
                this.getView().setStatus(OperationStatus.VIEW);
            }
        }

        // Runs for every operation key: it handles the attachment buttons and then always resets
        // the show parameter status from "ismodify".
        this.attachmentOperate(operateKey);
    }

    /**
     * 附件面板控件状态
     */
    private void setAttachmentStatus() {
        // Collects the keys of every attachment panel in the whole control tree, not just
        // attachmentpanelap. It disables them in view status and enables them otherwise; a form
        // with no panel is left untouched.
        Set<String> attachmentKeys = new HashSet(16);
        findAttachments(this.getView().getRootControl(),attachmentKeys);
        if (attachmentKeys.isEmpty()) {
            return;
        }
        if (this.getView().getFormShowParameter().getStatus().getValue() == OperationStatus.VIEW.getValue()) {
            attachmentKeys.forEach(attachKey -> this.getView().setEnable(Boolean.FALSE, new String[]{attachKey}));
        }else {
            attachmentKeys.forEach(attachKey -> this.getView().setEnable(Boolean.TRUE, new String[]{attachKey}));
        }
    }

    /**
     * Depth-first walk: containers are descended into, attachment panels add their key, and any
     * other control is ignored, so a panel nested several containers deep is still found.
     */
    private void findAttachments(Control control,Set<String> attachmentKeys) {
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()){
                findAttachments(item,attachmentKeys);
            }
        } else if (control instanceof AttachmentPanel) {
            attachmentKeys.add(control.getKey());
        }
    }

    /** 新增子表单 */
    private void openAddNewPage(String entryNumber, long candidateId) {
        // The sub-form opens modally in edit status with this candidate's id under candidateId,
        // and the form id doubles as the close-callback action id.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(entryNumber);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setCustomParam(CANDIDATEID, candidateId);
        showParameter.setCloseCallBack(new CloseCallBack(this,entryNumber));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only callbacks with an action id are handled, and openAddNewPage always sets one. That
        // id refreshes the matching control. Auto-filled fields are then reloaded from the stored
        // candidate, the application file is stamped, and the status is reset from "ismodify".
        if (!HRStringUtils.isEmpty(closedCallBackEvent.getActionId())) {
            this.getView().updateView(closedCallBackEvent.getActionId());
            refreshAutoFillFields();
            // 更新候选人应聘档案的修改人、修改时间
            updateCandidateModifier(this.getModel().getDataEntity().getLong("id"));
            if (this.getView().getPageCache().get("ismodify") != null) {
                this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
            this.getView().cacheFormShowParameter();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes on the unsaved-changes prompt is acted on: edit mode is dropped, the form is
        // refreshed and actions are pushed to the parent view. Cancel leaves the form in edit
        // state with its changes.
        if (CLOSE_CONFIRM.equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            this.getView().getPageCache().put("ismodify", null);
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Returns whole years elapsed using the default calendar, and 0 for a null date. The year
     * difference drops by one while this year's birthday has not yet come. For example, birth
     * month June day 15 with today June day 10 and a year difference of 24 gives 23, while today
     * June day 15 gives 24.
     */
    public int calculateAgeFromBirthDate(Date birthDate) {
        if (birthDate == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // A birth date later than today gives a negative difference, which is clamped to 0.
        return Math.max(0, age);
    }

    /**
     * 刷新自动填充的字段
     */
    private void refreshAutoFillFields() {
        // An id of 0 means there is no stored candidate to read from, so nothing is copied.
        long candidateId = this.getModel().getDataEntity().getLong("id");
        if (candidateId == 0) {
            return;
        }
        DynamicObject candidate = BusinessDataServiceHelper.loadSingle(candidateId, "tsrsc_candidate");
        if (candidate == null) {
            return;
        }
        // The five profile fields are written from the stored candidate into the data entity, and
        // each control is refreshed by key, together with tsrsc_caneduexp.
        boolean dataChanged = this.getModel().getDataChanged();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataEntity.set("unitname", candidate.get("unitname"));
        dataEntity.set("position", candidate.get("position"));
        dataEntity.set("graduateschool", candidate.get("graduateschool"));
        dataEntity.set("major", candidate.get("major"));
        dataEntity.set("education", candidate.get("education"));
        // 更新视图，让界面上的字段显示更新
        this.getView().updateView("unitname");
        this.getView().updateView("position");
        this.getView().updateView("graduateschool");
        this.getView().updateView("major");
        this.getView().updateView("education");
        this.getView().updateView("tsrsc_caneduexp");
        // Clearing the changed flag keeps these copied values from counting as user edits, so
        // btncancel does not prompt over them; edits the user made before stay flagged.
        if (!dataChanged) {
            this.getModel().setDataChanged(false);
        }
    }

    private void setButtonVisible() {
        // Applies only when there is a grandparent view. The three markers are read from the
        // parent's show parameter, and any non-empty one hides the edit and add buttons and all
        // attachment buttons.
        if (this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
            String isFromOffer = this.getView().getParentView().getFormShowParameter().getCustomParam("fromoffer");
            String isFromOfferNotice = this.getView().getParentView().getFormShowParameter().getCustomParam("fromoffernotice");
            String isFromInduction = this.getView().getParentView().getFormShowParameter().getCustomParam("frominduction");
            if (HRStringUtils.isNotEmpty(isFromOffer) || HRStringUtils.isNotEmpty(isFromOfferNotice) || HRStringUtils.isNotEmpty(isFromInduction)) {
                this.getView().setVisible(false, new String[]{"mainedit","advconbaritemap2","add_canprework","add_caneduexp","add_canprework","add_canprojectexp","add_canocpqual","add_canlgability","add_rsmprosk","add_cancre","attment_modify","attment_save","attment_cancel"});
            }
        }
    }

    private void attachmentOperate(String operateKey) {
        // 附件面板修改按钮时
        if (HRStringUtils.equalsIgnoreCase("attment_modify", operateKey)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"attment_save","attment_cancel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"attment_modify"});
            this.getView().setEnable(Boolean.TRUE,new String[]{"attachmentpanelap"});
        }
        // 附件面板取消按钮时
        if (HRStringUtils.equalsIgnoreCase("attment_cancel", operateKey)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"attment_save","attment_cancel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"attment_modify"});
            this.getView().setEnable(Boolean.FALSE,new String[]{"attachmentpanelap"});
            // Clears the page-cache entry named TampAttCache plus the page id before updateView,
            // so the panel redraws without whatever that entry held.
            AttachmentPanel att = this.getView().getControl("attachmentpanelap");
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            att.getView().updateView();
        }
        // 附件面板保存按钮时
        if (HRStringUtils.equalsIgnoreCase("attment_save", operateKey)) {
            // Attachments are persisted first, so an exception from the save leaves the buttons,
            // the flag and the modifier stamp untouched.
            this.saveAttachmentData();
            this.getView().showSuccessNotification("保存成功。");
            this.getView().setVisible(Boolean.FALSE, new String[]{"attment_save","attment_cancel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"attment_modify"});
            this.getView().setEnable(Boolean.FALSE,new String[]{"attachmentpanelap"});
            this.getPageCache().put("uploading", null);
            // 更新候选人应聘档案的修改人、修改时间
            updateCandidateModifier(this.getModel().getDataEntity().getLong("id"));
        }
        // Runs after any operation key, so the show parameter status always follows the edit flag;
        // isNotEmpty treats a cleared entry as view.
        if (HRStringUtils.isNotEmpty(this.getView().getPageCache().get("ismodify"))) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        } else {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    private void saveAttachmentData() {
        AttachmentPanel att = this.getView().getControl("attachmentpanelap");
        this.doSaveAndUpdate(att, "attachmentpanelap");
    }

    private void doSaveAndUpdate(AttachmentPanel att, String attpanelName) {
        // Compares the panel's current list with what is stored for this candidate under the same
        // panel key, matched by uid; when two entries share a uid, the first one is kept in the
        // map.
        List<Map<String, Object>> attachmentData = att.getAttachmentData();
        List<Map<String, Object>> oldAttachmentData = AttachmentServiceHelper.getAttachments("tsrsc_candidate", this.getModel().getValue("id"), attpanelName);
        Map<String, Map> attachmentDataMap = new HashMap<>(16);
        if (attachmentData != null && attachmentData.size() > 0) {
            attachmentDataMap = attachmentData.stream().collect(Collectors.toMap((key) -> (String) key.get("uid"), (value) -> value, (k1, k2) -> k1));
        }

        // 删除面板中已移除的附件
        if (oldAttachmentData != null && oldAttachmentData.size() > 0) {
            for (Map<String, Object> map : oldAttachmentData) {
                String uid = (String) map.get("uid");
                if (attachmentDataMap.get(uid) == null) {
                    AttachmentServiceHelper.remove("tsrsc_candidate", this.getModel().getValue("id"), map.get("uid"));
                }
            }
        }

        // 只上传临时文件中的新附件
        if (attachmentData != null) {
            // Entries whose url points at the temp-file download are new: their file is copied to
            // the attachment file service, and url, creator and modify time are replaced. Any
            // other entry is already stored and is dropped from the list in place. The index steps
            // back one so the entry that shifts into slot i is not skipped. With [stored, new],
            // the first is removed at i=0, i returns to 0, and the new one is handled next.
            for (int i = 0; i < attachmentData.size(); ++i) {
                Map<String, Object> map = attachmentData.get(i);
                String url = (String) map.get("url");
                String name = (String) map.get("name");
                if (url.contains("tempfile/download.do?configKey")) {
                    url = this.uploadTempfile(url, name);
                    map.put("url", url);
                    map.put("creator", UserServiceHelper.getCurrentUserId());
                    map.put("modifytime", (new Date()).getTime());
                } else {
                    attachmentData.remove(i);
                    --i;
                }
            }

            // Only new entries remain in the list, so upload does not add existing attachments a
            // second time.
            AttachmentServiceHelper.upload("tsrsc_candidate", this.getModel().getValue("id"), attpanelName, attachmentData);
        }
        // Clears the same TampAttCache entry as attment_cancel once the data is saved.
        att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
    }

    private String uploadTempfile(String url, String name) {
        // Reads the temp file by its download url and stores it under a path built from tenant id,
        // account id, a 32-character random hex id and the original name. It returns the url the
        // file service gives back. The stream is closed in every case; a close failure is only
        // logged, while an upload failure propagates to the caller.
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        InputStream in = cache.getInputStream(url);

        String downUrl;
        try {
            FileService service = FileServiceFactory.getAttachmentFileService();
            FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), uuid, name);
            FileItem fileItem = new FileItem(name, pathParam, in);
            downUrl = service.upload(fileItem);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("uploadTempfile close error", e);
                }
            }
        }

        return downUrl;
    }

    /**
     * 更新候选人应聘档案的修改人和修改时间
     */
    private void updateCandidateModifier(Long candidateId) {
        // Callers pass the form's id, and 0 means the candidate is not stored yet, so there is no
        // application file to stamp.
        if (candidateId == null || candidateId == 0) {
            return;
        }


        IAppfileApplicationService appfileService = IAppfileApplicationService.getInstance();
        // Loads only modifier and modifytime of one application file linked to this candidate. The
        // current user and time are written back; if no file is found, nothing is saved.
        DynamicObject appfile = appfileService.getMajorDomainService().loadOne("modifier,modifytime", new QFilter[]{
                new QFilter("candidate.id", "=", candidateId)
        });

        if (appfile != null) {
            appfile.set("modifier", RequestContext.get().getCurrUserId());
            appfile.set("modifytime", new Date());
            appfileService.getMajorDomainService().save(appfile);
        }
    }
}
