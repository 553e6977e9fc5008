/*
 * Drives the edit page of a candidate application file. After data is bound, it loads the latest
 * offer, offer notice and induction records linked to this file and uses them to set tab
 * visibility, status labels, banner buttons, the avatar and the induction buttons.
 * beforeDoOperation checks operations with upload-in-progress flags, permission checks and
 * validate-only dry runs, and often cancels the operation to show a confirm dialog instead.
 * confirmCallBack and closedCallBack then re-invoke the operation through executeOp or run the
 * cancel-induction flow. Page cache keys carry state between these events: upload flags, "opkey",
 * "ismodify", "addnew", the analysis form's page id and per-tab loaded marks.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.UrlUtil;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.events.BeforeAttachmentUploadEvent;
import kd.bos.form.control.events.BeforeAttachmentUploadListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.ICandidateApplicationService;
import kd.tsc.tsrsc.business.application.service.IInductionApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;
import kd.tsc.tsrsc.common.emnus.InductionStatusEnum;
import kd.tsc.tsrsc.common.enums.AppFileEnum;

/**
 * Listens to tab selection on the "tabap" control and to embedded form display, in addition to the
 * form events inherited from HRDataBaseEdit.
 */
public final class AppFileBaseEditPlugin extends HRDataBaseEdit implements TabSelectListener, EmbedFormListener {
    private static final Log LOG = LogFactory.getLog(AppFileBacthEditPlugin.class);

    /**
     * Keys of the three status label controls whose text initStatusLabel builds from a localized
     * prefix and the record's status text.
     */
    private static final String LABEL_OFFERSTATUS = "offerstatus";
    private static final String LABEL_OFFER_NOTICE_STATUS = "offernoticestatus";
    private static final String LABEL_INDUCTION_STATUS = "inductionstatus";

    /**
     * Tab页签key常量
     */
    private static final String CANDIDATE_TAB = "tabpageap";
    /**
     * EVAL, INTEVAL and ATTACHMENT tabs, together with CANDIDATE_TAB, are the values of
     * SYSTEMPARAM_MAP. OFFER, OFFER_NOTICE and ENTRY tabs are shown or hidden by view permission
     * in initTabVisible and hidden by setButtonVisible.
     */
    private static final String EVAL_TAB = "tabpageap1";
    private static final String INTEVAL_TAB = "tabpageap2";
    private static final String ATTACHMENT_TAB = "tabpageap3";
    private static final String OFFER_TAB = "tabpageap4";
    private static final String OFFER_NOTICE_TAB = "tabpageap5";
    private static final String ENTRY_TAB = "tabpageap6";

    /**
     * 弹窗回调ID常量
     */
    private static final String CLOSE_CONFIRM = "close_confirm";

    /**
     * 页面缓存key前缀
     */
    private static final String TAB_LOADED_PREFIX = "tab_loaded_";

    /**
     * Tab页签EmbedForm映射表
     */
    private static final Map<String, String> TAB_EMBEDFORM_MAP = Collections
            .unmodifiableMap(createTabembedformMap());

    /**
     * Maps each tab key to an embedded form id; ATTACHMENT_TAB has no entry. Only initLazyLoadTabs
     * reads this map, and only to write debug log lines for the tabs other than the active one.
     */
    private static Map<String, String> createTabembedformMap()
    {
        Map<String, String> map = new HashMap<>(16);
        map.put(CANDIDATE_TAB, "tsrsc_appfileheadinfo");
        map.put(EVAL_TAB, "tsrsc_exam");
        map.put(INTEVAL_TAB, "tsrsc_intervieweval");
        map.put(OFFER_TAB, "tsrsc_offer");
        map.put(OFFER_NOTICE_TAB, "tsrsc_offernotice");
        map.put(ENTRY_TAB, "tsrsc_induction");
        return map;
    }

    /**
     * Service singletons are fetched once when the plugin is created and reused by every event
     * handler of this instance.
     */
    private final IAppfileApplicationService appfileApplicationService = IAppfileApplicationService.getInstance();
    private final IOfferApplicationService offerApplicationService = IOfferApplicationService.getInstance();
    private final IOfferNoticeApplicationService iOfferNoticeApplicationService = IOfferNoticeApplicationService
            .getInstance();
    /**
     * The induction service is queried in afterBindData and on refresh for the latest induction
     * record's bill status, induction status and approvecontent.
     */
    private IInductionApplicationService iiInductionApplicationService = IInductionApplicationService.getInstance();

    /**
     * Adds the tab selection listener and the upload-tracking listeners on every listener
     * registration, so tabSelected and the "_uploading" page cache flags work for the page.
     */
    @Override
    public void registerListener(java.util.EventObject e) {
        super.registerListener(e);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        // 注册附件上传监听器
        this.registerAttachmentUploadListeners();
    }

    /**
     * 注册附件上传监听器
     *
     */
    private void registerAttachmentUploadListeners() {
        // The anonymous listeners capture this reference so they can write to the plugin's page
        // cache.
        AppFileBaseEditPlugin plugin = this;
        // 上传简历附件上传监听
        AttachmentPanel origresumePanel = this.getView().getControl("origresume");
        // When the layout has no "origresume" panel, no listener is added, the
        // "origresume_uploading" flag is never set, and the upload guard in beforeDoOperation
        // never cancels.
        if (origresumePanel != null) {
            // Putting null clears the flag, so the check "1".equals(...) in beforeDoOperation
            // fails again and origresume_cancel is allowed once the upload has finished.
            origresumePanel.addUploadListener(new UploadListener() {

                /**
                 * 上传后
                 *
                 * @param evt 附件对象
                 */
                @Override
                public void afterUpload(UploadEvent evt) {
                    // 当前简历上传结束
                    plugin.getPageCache().put("origresume_uploading", null);
                }
            });
            // Sets the flag to "1" before each upload starts; beforeDoOperation reads it to refuse
            // origresume_cancel while the file is still uploading.
            origresumePanel.addBeforeUploadListener(new BeforeAttachmentUploadListener() {

                /**
                 * 上传前
                 *
                 * @param evt 事件
                 */
                @Override
                public void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt) {
                    // 当前简历开始上传
                    plugin.getPageCache().put("origresume_uploading", "1");
                }
            });
        }
        // 补充信息附件上传监听
        AttachmentPanel addinfoPanel = this.getView().getControl("addinfo");
        // Same flag pattern as the resume panel, but under the "addinfo_uploading" key, which
        // guards the addinfo_cancel operation.
        if (addinfoPanel != null) {
            addinfoPanel.addUploadListener(new UploadListener() {

                /**
                 * 上传后
                 *
                 * @param evt 附件对象
                 */
                @Override
                public void afterUpload(UploadEvent evt) {
                    // 补充信息上传结束
                    plugin.getPageCache().put("addinfo_uploading", null);
                }
            });
            addinfoPanel.addBeforeUploadListener(new BeforeAttachmentUploadListener() {

                /**
                 * 上传前
                 *
                 * @param evt 事件
                 */
                @Override
                public void beforeAttachmentUpload(BeforeAttachmentUploadEvent evt) {
                    // 补充信息开始上传
                    plugin.getPageCache().put("addinfo_uploading", "1");
                }
            });
        }
    }

    /**
     * Records each embedded form's page id in the page cache under its form id. doSaveAI,
     * saveAttachmentData and the ai_save checks later read the "tsrsc_appfileanalysis" entry to
     * reach that form's view and cache.
     */
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        FormShowParameter showParameter = event.getShowParameter();
        if (showParameter != null) {
            String appId = this.getView().getFormShowParameter().getAppId();
            // When the page is opened from the workflow task app, the embedded form receives the
            // custom parameter SOURCE=WF.
            if ("wftask".equals(appId)) {
                showParameter.setCustomParam("SOURCE", "WF");
            }
            getPageCache().put(showParameter.getFormId(), showParameter.getPageId());
            if ("tsrsc_appfileanalysis".equals(showParameter.getFormId())) {
                showParameter.setCustomParam("isbatch", "0");
                showParameter.setCustomParam("rsmId", getModel().getDataEntity().getString("candidate.id"));
            }
            if ("tsrsc_intervieweval".equals(showParameter.getFormId())) {
                showParameter.setCustomParam("candidateId", getModel().getDataEntity().getLong("candidate.id"));
            }
        }
        // The instanceof test is false for a null parameter, so list handling only runs for list
        // embeds that actually have show parameters.
        if (showParameter instanceof  ListShowParameter){
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            List<QFilter> qFilters =listShowParameter.getListFilterParameter().getQFilters();
            if (HRCollUtil.isNotEmpty(qFilters)){
                LOG.info("qFilters value is:{}",qFilters);
            }
            // Only the embedded induction list with bill form "tsrsc_inductlist_ly" has its right
            // flag forced to true; other lists keep their own permission setting.
            if ("tsrsc_inductlist_ly".equals(listShowParameter.getBillFormId())){
                listShowParameter.setHasRight(Boolean.TRUE);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    /**
     * Builds the page after the framework binds data. The latest offer, notice and induction come
     * from one filter, appfile = this id and islatest = "1", reused for all three queries. The
     * three records are fed to tab visibility and label setup, and then the avatar, lazy-tab
     * marks, candidate field and buttons are set. The data-changed flag is reset before the button
     * setup.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Long pkId = this.getModel().getDataEntity().getLong("id");
        QFilter qFilter = new QFilter("appfile", "=", pkId);
        qFilter.and("islatest", "=", "1");
        final DynamicObject offer = offerApplicationService.loadOne("billstatus,approvecontent", new QFilter[] {qFilter});
        final DynamicObject offerNotice = iOfferNoticeApplicationService.loadOne("billstatus,approvecontent", new QFilter[] {qFilter});
        final DynamicObject induction = iiInductionApplicationService.loadOne("billstatus,inductionstatus,approvecontent", new QFilter[] {qFilter});
        initTabVisible(offer, offerNotice, induction);
        initStatusLabel(offer, offerNotice, induction);
        //初始化头像
        initPicture();
        
        // 初始化Tab页签延迟加载标记
        initLazyLoadTabs();
        // An id of 0 marks a record that has never been saved. The "addnew" flag left here is
        // consumed by the save branch of afterDoOperation, which backfills the candidate once an
        // id exists.
        boolean addnew = getModel().getDataEntity().getLong("id") == 0;
        if (addnew) {
            getPageCache().put("addnew", "1");
        }else {
            // For an existing file, the candidate whose appfileid equals this id is written into
            // the "candidate" field, and the basedatapropfield control is refreshed to show it.
            DynamicObject candidate = ICandidateApplicationService.getInstance().getMajorDomainService().loadOne("id",
                    new QFilter[]{new QFilter("appfileid", "=", getModel().getDataEntity().getLong("id"))});
            if (candidate != null) {
                getModel().setValue("candidate", candidate.getLong("id"));
                getView().updateView("basedatapropfield");
            }

        }
        // The candidate value set just above would otherwise count as a user edit, and the cancel
        // operation would then always raise the "unsaved changes" confirm because it tests
        // getDataChanged.
        getModel().setDataChanged(false);
        setSaveCancelVisible();
        //初始化入职按钮显示隐藏
        setInductionBtnVisible();
        setButtonVisible();
    }
    /**
     * Puts both attachment toolbars into read mode: save and cancel buttons hidden, edit buttons
     * shown.
     */
    private void setSaveCancelVisible()
    {
        getView().setVisible(Boolean.FALSE,new  String[]{"attsave1","attcancel1","aiattsave","attsave2","attcancel"});
        getView().setVisible(Boolean.TRUE,new  String[]{"attedit1","attedit2"});
    }

    /**
     * When any of the fromoffer, fromoffernotice or frominduction custom parameters is non-empty,
     * hides the action buttons, the edit and cancel buttons and the offer, notice and induction
     * tabs. The page opened from those bills therefore offers no actions.
     */
    private void setButtonVisible() {
        String isFromOffer = this.getView().getFormShowParameter().getCustomParam("fromoffer");
        String isFromOfferNotice = this.getView().getFormShowParameter().getCustomParam("fromoffernotice");
        String isFromInduction = this.getView().getFormShowParameter().getCustomParam("frominduction");
        if (HRStringUtils.isNotEmpty(isFromOffer)
                || HRStringUtils.isNotEmpty(isFromOfferNotice)
                || HRStringUtils.isNotEmpty(isFromInduction)) {
            this.getView().setVisible(false, new String[] {"baritemap1","baritemap2","attedit2","modify","buttonap","buttonap1","buttonap11"
                    ,"buttonap12","induction_new_bth", "induction_initemp_bth", "induction_uninitemp_bth","attedit1",
            "tabpageap4","tabpageap5","tabpageap6","attcancel2","attcancel1","attcancel"});
        }
    }

    /**
     * After each data load, the plain resume panel is shown and the AI analysis area hidden, so an
     * earlier AI edit session does not carry over into the reloaded page.
     */
    @Override
    public void afterLoadData(EventObject evt)
    {
        setAttachmentStatus();
        getView().setVisible(true, new String[] {"origresume"});
        getView().setVisible(false, new String[] {"ai"});
    }

    /**
     * Collects every attachment panel in the form and enables or disables all of them together. If
     * the form show parameter's status is VIEW they are disabled, in any other status they are
     * enabled. When no panel exists the method does nothing.
     */
    private void setAttachmentStatus() {
        Set<String> attachment = new HashSet<>(16);
        findAttachments(this.getView().getRootControl(), attachment);
        // 没有附件直接跳出
        if (attachment.isEmpty()) {
            return;
        }
        // 初始化附件组件状态
        if (this.getView().getFormShowParameter().getStatus().getValue() == OperationStatus.VIEW.getValue()) {
            attachment.forEach(attachKey -> this.getView().setEnable(Boolean.FALSE, new String[] {attachKey}));
        } else {
            attachment.forEach(attachKey -> this.getView().setEnable(Boolean.TRUE, new String[] {attachKey}));
        }
    }

    /**
     * Depth-first walk: containers are only descended into, never collected, and only
     * AttachmentPanel controls add their key. A null control matches neither branch and adds
     * nothing.
     */
    private void findAttachments(Control control, Set<String> attachmentKeys) {
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                this.findAttachments(item, attachmentKeys);
            }
        } else if (control instanceof AttachmentPanel) {
            // 收集附件面板标识
            attachmentKeys.add(control.getKey());
        }
    }

    /**
     * Unlike findAttachments, this adds the key of every descendant, containers included, but
     * never the key of the control passed in. A non-container argument yields an empty set.
     */
    private void findItems(Control control, Set<String> items) {
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                this.findItems(item, items);
                items.add(item.getKey());
            }
        }
    }

    /**
     * Rebuilds the status area inside flexpanelap7 from the three latest records. Any missing
     * record hides its own segment, and each present record sets its label to a prefix plus its
     * status text. The offer-notice status decides which notice buttons appear. Finally one
     * segment's background is switched from grey to white depending on which records exist.
     */
    private void initStatusLabel(DynamicObject offer,DynamicObject offerNotice,DynamicObject induction) {
        boolean offerFlag = false;
        boolean offerNoticeFlag = false;
        boolean inductionFlag = false;
        Label label;
        // Makes every control under flexpanelap7 visible first, because this method also runs on
        // refresh and must undo the segments hidden by the previous run.
        Control control = this.getView().getControl("flexpanelap7");
        Set<String> itemKeys = new HashSet<>(16);
        findItems(control, itemKeys);
        itemKeys.forEach(itemKey -> this.getView().setVisible(Boolean.TRUE, new String[] {itemKey}));
        // Every label segment starts with the grey "bc" background; the branches at the end switch
        // at most two of them to white.
        Map fieldDefaultMap = new HashMap(16);
        fieldDefaultMap.put("bc", "#cccccc");
        this.getView().updateControlMetadata("offerlable1", fieldDefaultMap);
        this.getView().updateControlMetadata("noticelabel0", fieldDefaultMap);
        this.getView().updateControlMetadata("noticelabel1", fieldDefaultMap);
        this.getView().updateControlMetadata("indutionlabel0", fieldDefaultMap);
        // The two "buttonap" buttons start visible and are hidden again at the end when any
        // record's status sets its flag.
        this.getView().setVisible(true,new String[]{"buttonap","buttonap1"});
        if (Objects.nonNull(offer)) {
            // 有offer，则根据offer的状态判断标签状态
            final String offerBillStatus = offer.getString("billstatus");
            // The offer flag is true only for bill status A, B, G or D; any other status leaves
            // the two "buttonap" buttons visible, unless the notice or induction flag is set.
            offerFlag =offerBillStatus.equals("A") || offerBillStatus.equals("B")
                    || offerBillStatus.equals("G") || offerBillStatus.equals("D");
            label = this.getControl(LABEL_OFFERSTATUS);
            if(Objects.nonNull(label)) {
                label.setText(ResManager.loadKDString("录用申请·", "AppFileBaseEditPlugin_0", "tsc-tsrsc-formplugin", new Object[0])+ AppFileEnum.getValue(offer.getString("billstatus")));
            }
        }else{
            this.getView().setVisible(false, new String[] {"offerflex"});
        }
        this.getView().setVisible(false,new String[]{"buttonap11","buttonap12","bar_invalidnotice"});
        if (Objects.nonNull(offerNotice)) {
            // 有录用通知单，则根据录用通知单的状态判断标签状态
            final String noticeBillStatus = offerNotice.getString("billstatus");
            offerNoticeFlag =noticeBillStatus.equals("A") || noticeBillStatus.equals("B")
                    || noticeBillStatus.equals("G") || noticeBillStatus.equals("D");
            // 根据录用通知单状态控制按钮显示
            if ("C".equals(noticeBillStatus)) {
                this.getView().setVisible(Boolean.TRUE,new String[]{"buttonap11","bar_invalidnotice"});

            }else if("H".equals(noticeBillStatus)){
                this.getView().setVisible(Boolean.TRUE,new String[]{"buttonap11","bar_invalidnotice"});
            }else if("I".equals(noticeBillStatus)){
                this.getView().setVisible(Boolean.TRUE,new String[]{"buttonap11","buttonap12","bar_invalidnotice"});
            } else if("J".equals(noticeBillStatus)||"K".equals(noticeBillStatus)){
                this.getView().setVisible(Boolean.TRUE,new String[]{"bar_invalidnotice"});
            }
            label = this.getControl(LABEL_OFFER_NOTICE_STATUS);
            if(Objects.nonNull(label)) {
                label.setText( ResManager.loadKDString("录用通知·", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0]) + AppFileEnum.getValue(offerNotice.getString("billstatus")));
            }
        }else{
            this.getView().setVisible(false, new String[]{"noticeflex"});
        }
        if (Objects.nonNull(induction)) {
            // 有入职，则根据入职的状态判断标签状态
            final String inductionstatus = induction.getString("inductionstatus");
            // The induction flag uses the induction status field, not the bill status: it is true
            // for A, B, G and for five InductionStatusEnum values. Example: status INITEMPSUC sets
            // the flag and hides buttonap and buttonap1.
            inductionFlag =inductionstatus.equals("A") || inductionstatus.equals("B")
                    || inductionstatus.equals("G") || inductionstatus.equals(InductionStatusEnum.INITEMPING.getValue())
                    ||inductionstatus.equals(InductionStatusEnum.INITEMPSUC.getValue()) || inductionstatus.equals(InductionStatusEnum.BEENEMP.getValue())
                    || inductionstatus.equals(InductionStatusEnum.BEENREG.getValue()) || inductionstatus.equals(InductionStatusEnum.LEVELOFFICE.getValue());
            label = this.getControl(LABEL_INDUCTION_STATUS);
            if(Objects.nonNull(label)) {
                label.setText(ResManager.loadKDString("入职协同·", "AppFileBaseEditPlugin_2", "tsc-tsrsc-formplugin", new Object[0])+ InductionStatusEnum.getText(inductionstatus));
            }
        }else{
            this.getView().setVisible(false, new String[]{"inductionstatus","indutionflex"});
        }
        if (offerFlag||offerNoticeFlag||inductionFlag) {
            this.getView().setVisible(false,new String[]{"buttonap","buttonap1"});
        }
        //判断显示第几个标签
        if (offer == null && offerNotice == null && induction == null) {
            this.getView().setVisible(false, new String[]{"offerflex", "noticeflex,indutionflex"});
        } else if (offer != null && offerNotice == null && induction == null) {
            this.getView().setVisible(false, new String[]{"offerlable1", "noticeflex", "indutionflex"});
        } else if (offer == null && offerNotice == null && induction != null) {
            this.getView().setVisible(false, new String[]{"offerflex", "noticeflex"});
            Map fieldMap = new HashMap(16);
            fieldMap.put("bc", "#ffffff");
            this.getView().updateControlMetadata("indutionlabel0", fieldMap);
        } else if (offer == null && offerNotice != null && induction != null) {
            Map fieldMap = new HashMap(16);
            fieldMap.put("bc", "#ffffff");
            this.getView().updateControlMetadata("noticelabel0", fieldMap);
            this.getView().updateView("noticelabel0");
        } else if (offer != null && offerNotice != null && induction == null) {
            Map fieldMap = new HashMap(16);
            fieldMap.put("bc", "#ffffff");
            this.getView().updateControlMetadata("noticelabel1", fieldMap);
            this.getView().updateView("noticelabel1");
        } else if (offer == null && offerNotice != null && induction == null) {
            Map fieldMap = new HashMap(16);
            fieldMap.put("bc", "#ffffff");
            this.getView().updateControlMetadata("noticelabel1", fieldMap);
            this.getView().updateControlMetadata("noticelabel0", fieldMap);
            this.getView().updateView("noticelabel1");
            this.getView().updateView("noticelabel0");
        }
        // The containers are pushed to the client after all visibility and metadata changes so the
        // client receives the final state of this pass.
        this.getView().updateView("flexpanelap7");
        this.getView().updateView("offerflex");
        this.getView().updateView("noticeflex");
        this.getView().updateView("indutionflex");
    }

    /**
     * Intercepts operations before they run. Upload flags block the cancel operations.
     * newinduction, initemp and cancleemp run their checks first. newoffer, newnotice, sendnotice
     * and invalidnotice do a validate-only run and may cancel in favour of a confirm dialog. Each
     * of these four checking branches runs only while the page cache has no entry under the
     * operation key, and executeOp sets that entry.
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IPageCache pageCache = this.getView().getPageCache();
        // 附件上传中时不允许执行取消操作
        if ("origresume_cancel".equals(operateKey)) {
            if ("1".equals(this.getPageCache().get("origresume_uploading"))) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "AppFileBaseEditPlugin_3", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
        }
        if ("addinfo_cancel".equals(operateKey)) {
            if ("1".equals(this.getPageCache().get("addinfo_uploading"))) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "AppFileBaseEditPlugin_3", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
        }
        // These two operations also consult the embedded analysis form: its own page cache holds
        // an "UploadingAtt"+pageId entry while files upload there. The page id comes from the
        // entry beforeShowEmbedForm stored under "tsrsc_appfileanalysis", when it was shown.
        if ("origresume_cancel".equals(operateKey) || HRStringUtils.equalsIgnoreCase("ai_save", operateKey)) {
            String pageId = this.getPageCache().get("tsrsc_appfileanalysis");
            IPageCache cache = HRStringUtils.isEmpty(pageId) ? null : this.getView().getView(pageId).getService(IPageCache.class);
            String uploadingAttJson = cache == null ? null : cache.get("UploadingAtt" + pageId);
            boolean isUploading = HRStringUtils.isNotBlank(uploadingAttJson);
            if (isUploading) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "AppFileBaseEditPlugin_3", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
        }
        // The permission check is an operation whose only failure signal is a message. An empty
        // message means success, and any text is shown as an error and cancels.
        if ("newinduction".equals(operateKey)) {
            //点击入职时，先做新增权限校验
            OperationResult result = this.getView().invokeOperation("newinduction_check");
            Boolean success = HRStringUtils.isEmpty(result.getMessage()) ? true : false;
            if (!success) {
                this.getView().showErrorNotification(result.getMessage());
                args.setCancel(true);
                return;
            }
            OperateOption operateOption=OperateOption.create();
            // A non-empty confirm-check message cancels the operation and opens a second-confirm
            // form. The message is split on CRLF: "A\r\nB" gives prompttext "A" and waittips "B".
            // closedCallBack handles the "newinduction_action" result and shows the second line
            // next.
            OperationResult confirmResult = this.getView().invokeOperation("newinduction_confirmcheck",operateOption);
            String confirmMsg= confirmResult.getMessage();
            if (HRStringUtils.isNotEmpty(confirmMsg)) {
                args.setCancel(true);
                Map<String,Object> paramMap=new HashMap<>();
                String[] splitArr = confirmMsg.split("\r\n");
                paramMap.put("prompttext",splitArr[0]);
                if(splitArr.length>1){
                    paramMap.put("waittips",splitArr[1]);
                }
                CommonBusniessUtil.commShowForm("tsrbd_secondconfirm",paramMap,this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action",null,new FormShowParameter());
            }
        }
        // Runs the induction's initemp operation twice: first with onlyvalidate="true", and if
        // that returns no message, again without the variable. The form operation itself is not
        // cancelled on success, so it proceeds after the real run.
        if (StringUtil.anyMatchStr(operateKey, new String[] { "initemp" })) {
            //入职
            OperateOption option=OperateOption.create();
            option.setVariableValue("onlyvalidate","true");
            OperationResult validateResult = OperationServiceHelper.executeOperate("initemp", "tsrsc_induction", new DynamicObject[]{getLatestInductionObj()},option);
            String errorMsg = validateResult.getMessage();
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                args.setCancel(true);
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            option.removeVariable("onlyvalidate");
            OperationServiceHelper.executeOperate("initemp", "tsrsc_induction", new DynamicObject[]{getLatestInductionObj()},option);
        }
        // A validate-only cancleemp run reports through custom data rather than the result flag. A
        // non-empty "user_error_msg" cancels the form operation. With no "user_confirm_flag" the
        // message is just shown. The CancleEmpValidator "1" flag opens a second-confirm form and
        // "2" opens the tsrsc_cancleemp form. Their action ids match handleCancleEmpCallback.
        if (StringUtil.anyMatchStr(operateKey, new String[] { "cancleemp" })) {
            //取消入职
            OperateOption operateOption=OperateOption.create();
            operateOption.setVariableValue("onlyvalidate","true");
            OperationResult validateResult = OperationServiceHelper.executeOperate("cancleemp", "tsrsc_induction", new DynamicObject[]{getLatestInductionObj()},operateOption);
            Map<String, String> customData = validateResult.getCustomData();
            if (HRStringUtils.isNotEmpty(customData.get("user_error_msg"))) {
                args.setCancel(true);
                if (HRStringUtils.isEmpty(customData.get("user_confirm_flag"))) {
                    this.getView().showErrorNotification(customData.get("user_error_msg"));
                    return;
                }

                if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}).equals(customData.get("user_confirm_flag"))) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("prompttext", customData.get("user_error_msg"));
                    CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", paramMap, this, OperationStatus.VIEW, ShowType.Modal, StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}), null, new FormShowParameter());
                    return;
                }

                if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}).equals(customData.get("user_confirm_flag"))) {
                    CommonBusniessUtil.commShowForm("tsrsc_cancleemp", new HashMap(), this, OperationStatus.ADDNEW, ShowType.Modal, StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}), null, new FormShowParameter());
                }
            }
        }
        // The "opkey" entry records which operation a later confirm should re-run through
        // executeOp; the check on the operation key's own cache entry skips this whole branch
        // while executeOp is re-running it.
        if ("newoffer".equals(operateKey)&& HRStringUtils.isEmpty(getPageCache().get(operateKey))) {
            pageCache.put("opkey",operateKey);
            long orgId = this.getModel().getDataEntity(true).getLong("org.id");
            // The org's "salary" app parameter enables the extra permission check when its text is
            // "0" or "true" in any case. A null parameter becomes null here and leaves the check
            // off.
            Object salaryParam = AppConfigUtil.getTsrscAppParam("salary", orgId);
            String salaryStr = salaryParam != null ? String.valueOf(salaryParam) : null;
            boolean salaryEnabled = "0".equals(salaryStr) ||
                    Boolean.TRUE.toString().equalsIgnoreCase(salaryStr);
            // 薪酬参数启用时才进行权限校验
            if (salaryEnabled) {
                String appId = this.getView().getFormShowParameter().getAppId();
                long userId = RequestContext.get().getCurrUserId();
                // 检查"定薪"操作的"查询"权限
                boolean hasPerm = PermissionServiceHelper.checkPermission(userId, appId,
                        "hcdm_decadjtemp_offer", "47150e89000000ac");
                // Two permission items on hcdm_decadjtemp_offer are checked in turn; the first
                // that fails cancels the operation with its own message, and the second is not
                // checked.
                if (!hasPerm) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“查询“权限，请联系管理员。", "OfferApprovalBillEdit_5", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                // 检查"定薪"操作的"新增"权限
                boolean hasNewPerm = PermissionServiceHelper.checkPermission(userId, appId,
                        "hcdm_decadjtemp_offer", "47156aff000000ac");
                if (!hasNewPerm) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“新增”权限，请联系管理员。", "OfferApprovalBillEdit_6", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
            }
            // Validate-only local run of the same operation with the current app id and the right
            // flag. A failed result is shown and the operation cancelled; on success the real
            // operation would proceed unless the status check below intervenes.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid",this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate",String.valueOf(true));
            operateOption.setVariableValue("ishasright",Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(operateKey, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            }else{
                Object appfileId = this.getModel().getDataEntity().getPkValue();
                // If the latest notice is in status I, J or K, the operation is cancelled and a
                // confirm asks the user; Yes arrives in confirmCallBack as "newofferConfirm" and
                // re-runs it through executeOp.
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[] { new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1")});
                if (!HRObjectUtils.isEmpty(offerNotice) && StringUtil.anyMatchStr(offerNotice.getString("billstatus"),new String[]{"I","J","K"})) {
                    args.setCancel(true);
                    this.getView().showConfirm(
                            ResManager.loadKDString("已为候选人发送过录用通知（编号：{0}），确认发起录用申请吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[] {
                                    offerNotice.getString("billno")}),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("newofferConfirm", this));
                }
            }
        }

        if ("newnotice".equals(operateKey) && HRStringUtils.isEmpty(getPageCache().get(operateKey))) {
            pageCache.put("opkey",operateKey);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid",this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate",String.valueOf(true));
            operateOption.setVariableValue("ishasright",Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(operateKey, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            }else{
                Object appfileId = this.getModel().getDataEntity().getPkValue();
                // Two latest records are read here, the offer and the offer notice. The offer
                // check comes first and the notice checks only apply when it does not fire.
                DynamicObject offer = IOfferApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[] { new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1")});
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[] { new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1")});
                OperateOption option = operate.getOption();
                String isOfferNoPass = option.getVariableValue("isOfferNoPass","");
                // When the latest offer is in status E and the operation carries no
                // "isOfferNoPass" variable, a confirm is shown with custom value "true".
                // confirmCallBack re-invokes with isOfferNoPass="true", so this check is skipped
                // on that pass while the notice checks below still run.
                if (!HRObjectUtils.isEmpty(offer) && HRStringUtils.isEmpty(isOfferNoPass) && StringUtil.anyMatchStr(offer.getString("billstatus"),new String[]{"E"})) {
                    args.setCancel(true);
                    this.getView().showConfirm(
                            ResManager.loadKDString("候选人录用审批未通过（编号：{0}），确认新增录用通知吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[] {
                                    offer.getString("billno")}),null,
                            MessageBoxOptions.OKCancel,
                            null,
                            new ConfirmCallBackListener("newNoticeNoPassConfirm", this),
                            null,
                            String.valueOf(Boolean.TRUE));
                }else if (!HRObjectUtils.isEmpty(offerNotice)) {
                    // Notice status I, J or K and status C or H give different prompts but the
                    // same callback id, and both re-run through executeOp after Yes; any other
                    // notice status lets the operation continue.
                    if(StringUtil.anyMatchStr(offerNotice.getString("billstatus"),new String[]{"I","J","K"})) {
                        args.setCancel(true);
                        this.getView().showConfirm(
                                ResManager.loadKDString("已为候选人发送过录用通知（编号：{0}），原有录用通知单将会失效，确认新增并重新编辑吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[] {offerNotice.getString("billno")}),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("newNoticeStatusConfirm", this));
                    }else if (StringUtil.anyMatchStr(offerNotice.getString("billstatus"),new String[]{"C","H"})){
                        args.setCancel(true);
                        this.getView().showConfirm(
                                ResManager.loadKDString("已为候选人创建过录用通知（编号：{0}），原有录用通知单将会失效，确认新增并重新编辑吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[] {offerNotice.getString("billno")}),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("newNoticeStatusConfirm", this));
                    }

                }

            }
        }

        if ("sendnotice".equals(operateKey) && HRStringUtils.isEmpty(getPageCache().get(operateKey))) {
            pageCache.put("opkey",operateKey);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid",this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate",String.valueOf(true));
            operateOption.setVariableValue("ishasright",Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(operateKey, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            }else{
                Object appfileId = this.getModel().getDataEntity().getPkValue();
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[] { new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1")});
                // A repeat send is confirmed only when the latest notice is in status I; other
                // statuses send at once after the validate-only run.
                if (!HRObjectUtils.isEmpty(offerNotice) && StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[] {"I"})) {
                    args.setCancel(true);
                    this.getView().showConfirm(
                            ResManager.loadKDString("已发送过录用通知，确认再次发送吗？", "OfferNoticeBillEdit_2", "tsc-tsrsc-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("sendnoticeConfirm", this));
                }
            }
        }

        if ("invalidnotice".equals(operateKey) && HRStringUtils.isEmpty(getPageCache().get(operateKey))) {
            pageCache.put("opkey",operateKey);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid",this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate",String.valueOf(true));
            operateOption.setVariableValue("ishasright",Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(operateKey, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            }else{
                // After a successful validation this operation is always cancelled and a confirm
                // shown; it only really runs when "invalidnoticeConfirm" gets Yes and executeOp
                // re-invokes it.
                args.setCancel(true);
                this.getView().showConfirm(
                        ResManager.loadKDString("确认将录用通知单置为失效吗？", "AppFileBaseEditPlugin_Invalid_0", "tsc-tsrsc-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("invalidnoticeConfirm", this));
            }
        }
        // Entering modify mode sets "ismodify", which attachmentOperate reads to decide whether
        // attachment buttons leave the form in EDIT or VIEW. The show parameter is cached so the
        // EDIT status is kept.
        if(operateKey.equals("modify"))
        {
            this.getView().getPageCache().put("ismodify","1");
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().cacheFormShowParameter();
        }
    }

    /**
     * Reacts to finished operations: saves switch to VIEW, successful bill-creation operations
     * open their forms, and state-changing induction and notice operations trigger a refresh.
     * refresh rebuilds title, labels and avatar, cancel handles unsaved changes, and attachment
     * buttons are dispatched to attachmentOperate.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args)
    {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey)) {
            if(args.getOperationResult()!=null  && args.getOperationResult().isSuccess()) {
                this.getView().setStatus(OperationStatus.VIEW);
            }
        }
        // Success here means only the real operation passed, after any confirm and executeOp
        // re-run; the hire page is opened by the offer service with this plugin and the event
        // arguments.
        if("newoffer".equals(operateKey)) {
            if(args.getOperationResult()!=null  && args.getOperationResult().isSuccess()) {
                IOfferApplicationService.getInstance().openHirePage(this,operateKey,args);
            }
        }
        if("newnotice".equals(operateKey)) {
            if(args.getOperationResult()!=null  && args.getOperationResult().isSuccess()) {
               IOfferNoticeApplicationService.getInstance().openHirePage(this,operateKey,args);
            }
        }
        // Opens a new induction bill in a new main tab with the file id as "appfileId";
        // closedCallBack opens the same form after the second-confirm path.
        if("newinduction".equals(operateKey)) {
            if(args.getOperationResult()!=null  && args.getOperationResult().isSuccess()) {
                Map<String,Object> paramMap=new HashMap<>();
                paramMap.put("appfileId",getModel().getDataEntity().getLong("id"));
                CommonBusniessUtil.commShowForm("tsrsc_induction", paramMap, this, OperationStatus.ADDNEW, ShowType.MainNewTabPage, new BillShowParameter());
            }
        }
        if(HRStringUtils.equals("answernotice",operateKey)  && args.getOperationResult()!=null  && args.getOperationResult().isSuccess()) {
            Object appfileId = this.getModel().getDataEntity(true).getPkValue();
            DynamicObject  offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                    new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1"), new QFilter("billstatus", "=", "I")});
            if (!HRObjectUtils.isEmpty(offerNotice)) {
                IOfferNoticeApplicationService.getInstance().handleOpenAnswerNotice(this, Long.parseLong(appfileId.toString()), offerNotice.getLong("id"));
            }
        }
        // These three operations change records shown in the status area, so a refresh re-runs
        // label and button setup through the refresh branch below.
        if(StringUtil.anyMatchStr(operateKey,new String[]{"invalidnotice","initemp","cancleemp"})  && args.getOperationResult()!=null  && args.getOperationResult().isSuccess()){
            this.getView().invokeOperation("refresh");
        }
        // This branch does not test the operation result. It recomputes attachment enablement and
        // sets the show parameter to VIEW. If the record was new, it loads the saved file to
        // backfill the candidate while the id is non-zero, clears "addnew" and refreshes.
        if ("save".equals(operateKey)) {
            setAttachmentStatus();

            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            // 新增保存后，回填候选人
            if (getPageCache().get("addnew") != null) {
                Long appfileId = this.getView().getModel().getDataEntity().getLong("id");
                if (appfileId != 0) {
                    DynamicObject appfile = appfileApplicationService.load(appfileId);
                    this.getModel().setValue("candidate", appfile.getDynamicObject("candidate"));
                }
                getPageCache().put("addnew", null);
            }
            this.getView().invokeOperation("refresh");
        }

        // After refresh the title becomes a localized prefix plus the file's name and the show
        // parameter is cached. If the layout has no attachment panel, the method returns before
        // status labels and the avatar are rebuilt.
        if(HRStringUtils.equalsIgnoreCase("refresh",operateKey)) {
			LocaleString localeString = new LocaleString(ResManager.loadKDString("候选人-", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0])+this.getModel().getDataEntity().getString("name"));
            this.getView().setFormTitle(localeString);
			getView().cacheFormShowParameter();
            Set<String> attachment = new HashSet<>(16);
            findAttachments(this.getView().getRootControl(), attachment);
            // 没有附件直接跳出
            if (attachment.isEmpty()) {
                return;
            }
            // 初始化附件组件状态
                Long pkId = getModel().getDataEntity().getLong("id");
                QFilter qFilter = new QFilter("appfile", "=", pkId);
                qFilter.and("islatest", "=", "1");
                DynamicObject offer = offerApplicationService.loadOne("billstatus,approvecontent", new QFilter[]{qFilter});
                DynamicObject offerNotice = iOfferNoticeApplicationService.loadOne("billstatus,approvecontent", new QFilter[]{qFilter});
                DynamicObject induction = iiInductionApplicationService.loadOne("billstatus,inductionstatus,approvecontent", new QFilter[]{qFilter});
                initStatusLabel(offer, offerNotice, induction);
                attachment.forEach(attachKey -> this.getView().setEnable(Boolean.FALSE, new String[]{attachKey}));
            initPicture();
        }

        // With unsaved changes, a confirm lists the change description and relabels the buttons:
        // Cancel returns to editing, Yes exits. Yes is handled under CLOSE_CONFIRM in
        // confirmCallBack. Without changes, modify mode ends at once.
        if(HRStringUtils.equalsIgnoreCase("cancel",operateKey)) {
            if (getModel().getDataChanged()) {
                final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLOSE_CONFIRM, this);
                Map<Integer, String> btnNameMaps = new HashMap<Integer, String>(16);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
                this.getView().showConfirm(
                        ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                                "IntentionEditPlugin_0", "tsc-tsrsc-formplugin", new Object[] {}),
                        getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        confirmCallBackListener, btnNameMaps);
            } else {
                this.getView().getPageCache().put("ismodify", null);
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
        if (HRStringUtils.equalsIgnoreCase("ai_save", operateKey)) {
            doSaveAI();
        }
        // 简历上传页保存
        attachmentOperate(operateKey);
    }

    /**
     * 简历AI解析保存
     */
    private void doSaveAI() {
        // 简历解析内容
        String pageId = this.getPageCache().get("tsrsc_appfileanalysis");
        // Analysis rows in tsrsc_rsmanalysis are looked up by the embedded analysis form's page
        // id, and only rows with status "1" count. A missing page id means the analysis form was
        // never shown on this page, so the save is refused with a page-expired message.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrsc_rsmanalysis");
        if (HRStringUtils.isEmpty(pageId)) {
            throw new KDBizException(new ErrorCode("endOperationTransaction",
                    ResManager.loadKDString("页面已过期，请重新刷新页面。", "AppFileBaseEditPlugin_4", "tsc-tsrsc-formplugin", new Object[0])));
        }
        QFilter qFilter = new QFilter("pageid", "=", pageId);
        qFilter.and("status", "=", "1");
        DynamicObject[] analysisRows = helper.loadDynamicObjectArray(new QFilter[] {qFilter});
        // With no analysis rows there is nothing to parse, so the uploaded files are copied
        // straight onto the resume panel and the page returns to VIEW and refreshes. With rows
        // present, the user must confirm overwriting entered data, and the save happens in
        // confirmCallBack under "ai_save_confirm".
        if (analysisRows == null || analysisRows.length <= 0) {
            saveAttachmentData();
            this.getView().setVisible(true, new String[] {"origresume"});
            this.getView().setVisible(false, new String[] {"embedformap"});
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        } else {
            try {
                final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("ai_save_confirm", this);
                Map<Integer, String> btnNameMaps = new HashMap<Integer, String>(16);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "BillView_0", "bos-form-mvc"));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("保存", "BillView_1", "bos-form-mvc"));
                this.getView().showConfirm(
                        ResManager.loadKDString("确认解析简历并覆盖已录入信息吗？",
                                "IntentionEditPlugin_0", "tsc-tsrsc-formplugin", new Object[] {}),
                        getModel().getChangeDesc(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        confirmCallBackListener, btnNameMaps);
            } catch (Exception e) {
                LOG.info("saveAppFileAndAttachmentByAI", e.getMessage());
                throw new KDBizException(new ErrorCode("endOperationTransaction", e.getMessage()));
            }
        }
        // Runs in both branches, so the modifier is updated even while the confirm dialog is still
        // open, before the user answers.
        updateAppfileModifier(getModel().getDataEntity().getLong("id"));
    }

    /**
     * Copies the files held by the embedded analysis form's "attachmentpanelap" panel onto this
     * file's "origresume" attachment panel.
     */
    private void saveAttachmentData() {
        String pageId = this.getPageCache().get("tsrsc_appfileanalysis");
        AttachmentPanel att = this.getView().getView(pageId).getControl("attachmentpanelap");
        doSaveAndUpdate(att, "origresume");
    }

    /**
     * Source files come from the panel. If it holds none, the persisted attachments of
     * tsrsc_appfileanalysis stored under the candidate id are used instead, which requires a
     * candidate on the record. Existing attachments of the target panel are removed only when
     * there is at least one new file. An empty source therefore leaves the old files in place.
     */
    private void doSaveAndUpdate(AttachmentPanel att, String attpanelName) {
        List<Map<String, Object>> attachmentData = att.getAttachmentData();
        if (attachmentData.size() == 0) {
            attachmentData = AttachmentServiceHelper.getAttachments(
                    "tsrsc_appfileanalysis",
                    this.getModel().getDataEntity().getDynamicObject("candidate").getLong("id"), "attachmentpanelap");
        }
        List<Map<String, Object>> oldAttachmentData = AttachmentServiceHelper.getAttachments(
                "tsrsc_appfilesocial", this.getModel().getValue("id"), attpanelName);
        if (attachmentData.size() > 0 && oldAttachmentData != null && oldAttachmentData.size() > 0) {
            // 先删除之前保存的附件
            for (Map<String, Object> map : oldAttachmentData) {
                String uid = (String) map.get("uid");
                AttachmentServiceHelper.remove("tsrsc_appfilesocial", this.getModel().getValue("id"), uid);
            }
        }
        if (attachmentData != null) {
            HashMap<String, Object> attachmentSaveTemp = new HashMap<>();
            for (int i = 0; i < attachmentData.size(); i++) {
                Map<String, Object> map = attachmentData.get(i);
                String url = (String) map.get("url");
                String name = (String) map.get("name");
                // Files still in the temp cache, whose URL contains
                // "tempfile/download.do?configKey", are first moved to the attachment file service
                // by uploadTempfile. The map entry is rewritten with the new URL, creator and
                // modify time before the upload.
                if (url.contains("tempfile/download.do?configKey")) {
                    url = uploadTempfile(url, name);
                    map.put("url", url);
                    map.put("creator", UserServiceHelper.getCurrentUserId());
                    map.put("modifytime", new Date().getTime());
                    AttachmentServiceHelper.upload("tsrsc_appfilesocial", this.getModel().getValue("id"),
                            attpanelName, Collections.singletonList(map));
                } else {
                    // Other files are copied into the temp cache by getTempUrl and saved as temp
                    // attachments of the same panel with app "tsrsc".
                    List<Map<String, Object>> tempAttachments = getTempUrl("tsrsc_appfilesocial", map);
                    tempAttachments.get(0).put("fattachmentpanel", attpanelName);
                    attachmentSaveTemp.put(attpanelName, tempAttachments);
                    AttachmentServiceHelper.saveTempAttachments("tsrsc_appfilesocial", this.getModel().getValue("id"),
                            "tsrsc", attachmentSaveTemp);
                }
            }
        }
    }

    /**
     * 简历附件操作
     */
    private void attachmentOperate(String operateKey) {
        // 补充信息按钮单击事件
        if (HRStringUtils.equalsIgnoreCase("addinfo_modify", operateKey)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"attsave1", "attcancel1"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"attedit1"});
            this.getView().setEnable(Boolean.TRUE, new String[] {"addinfo"});
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
        if (HRStringUtils.equalsIgnoreCase("addinfo_cancel", operateKey)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"attsave1", "attcancel1"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"attedit1"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"addinfo"});
            AttachmentPanel att = this.getView().getControl("addinfo");
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            this.getView().updateView("addinfo");
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
        if (HRStringUtils.equalsIgnoreCase("addinfo_save", operateKey)) {
            AttachmentPanel att = this.getView().getControl("addinfo");
            // Saving copies the panel's files onto tsrsc_appfilesocial under "addinfo" before the
            // toolbar is reset, then clears the upload flag so a later cancel is not blocked, and
            // records the current user as modifier.
            doSaveAndUpdate(att, "addinfo");
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
            this.getView().setVisible(Boolean.FALSE, new String[] {"attsave1", "attcancel1"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"attedit1"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"addinfo"});
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            this.getView().updateView("addinfo");
            // 补充信息保存成功后，清除补充信息上传中标记
            getPageCache().put("addinfo_uploading", null);
            updateAppfileModifier(getModel().getDataEntity().getLong("id"));
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
        // 简历上传页按钮单击事件
        if (HRStringUtils.equalsIgnoreCase("origresume_modify", operateKey)) {
            // The org's "rsm" app parameter picks the editor: empty or "0" gives the plain upload
            // panel. Any other value shows the embedded AI analysis form with its own save button.
            String rsm = (String) AppConfigUtil.getTsrscAppParam("rsm", this.getModel().getDataEntity().getLong("org_id"));
            if (HRStringUtils.isEmpty(rsm) || HRStringUtils.equalsIgnoreCase("0", rsm)) {
                this.getView().setVisible(true, new String[] {"origresume", "attsave2", "attcancel"});
                this.getView().setVisible(false, new String[] {"ai", "aiattsave", "attedit2"});
                this.getView().setEnable(Boolean.TRUE, new String[] {"origresume"});
                this.getView().updateView("advconchildpanelap3");
            } else {
                this.getView().setVisible(true, new String[] {"ai", "embedformap", "aiattsave", "attcancel"});
                this.getView().setVisible(false, new String[] {"origresume", "attsave2", "attedit2"});
                this.getView().updateView("advconap3");
            }
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
        if (HRStringUtils.equalsIgnoreCase("origresume_cancel", operateKey)) {
            this.getView().setVisible(true, new String[] {"origresume"});
            this.getView().setVisible(false, new String[] {"ai"});
            this.getView().setVisible(false, new String[] {"attsave2", "attcancel", "aiattsave"});
            this.getView().setVisible(true, new String[] {"attedit2"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"origresume"});
            AttachmentPanel att = this.getView().getControl("origresume");
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            this.getView().updateView("origresume");
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
            // 清除简历解析页的附件数据
            AttachmentServiceHelper.remove("tsrsc_appfileanalysis",
                    this.getModel().getDataEntity().getLong("candidate.id"));
        }
        if (HRStringUtils.equalsIgnoreCase("origresume_save", operateKey)) {
            AttachmentPanel att = this.getView().getControl("origresume");
            doSaveAndUpdate(att, "origresume");
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
            this.getView().setVisible(true, new String[] {"origresume"});
            this.getView().setVisible(false, new String[] {"ai"});
            this.getView().setVisible(false, new String[] {"attsave2", "attcancel", "aiattsave"});
            this.getView().setVisible(true, new String[] {"attedit2"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"origresume"});
            att.getView().getPageCache().put("TampAttCache" + att.getView().getPageId(), null);
            this.getView().updateView("origresume");
            // 附件保存成功后，清除当前简历上传中标记
            getPageCache().put("origresume_uploading", null);
            updateAppfileModifier(getModel().getDataEntity().getLong("id"));
            if (HRStringUtils.isNotEmpty(getView().getPageCache().get("ismodify"))) {
                getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            } else {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            }
        }
    }
    /**
     * With a from-parameter set, the four tabs in SYSTEMPARAM_MAP are hidden and only those whose
     * codes appear in the bill's comma-separated approvecontent are re-shown. Example: "0,3" shows
     * CANDIDATE_TAB and ATTACHMENT_TAB, and empty pieces are skipped. Without it, the offer,
     * notice or induction tab follows the user's view permission for the check-right app id.
     */
    private void initTabVisible(final DynamicObject offer,final DynamicObject offerNotice,final DynamicObject induction) {
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        final String isFromOffer = this.getView().getFormShowParameter().getCustomParam("fromoffer");
        final String isFromOfferNotice = this.getView().getFormShowParameter().getCustomParam("fromoffernotice");
        final String isFromInduction = this.getView().getFormShowParameter().getCustomParam("frominduction");
        if (HRStringUtils.isNotEmpty(isFromOffer)) {
            // 先隐藏全部参数页签，再按单据配置显示
            SYSTEMPARAM_MAP.values().stream().forEach(param -> {
                this.getView().setVisible(false, new String[]{param});
            });
            final String approveContent = offer .getString("approvecontent");
            if (HRStringUtils.isNotEmpty(approveContent)) {
                final String[] approveContentCodes = approveContent.split(",");
                Arrays.stream(approveContentCodes).forEach(param -> {
                    if (HRStringUtils.isNotEmpty(param)) {
                        this.getView().setVisible(true, new String[]{SYSTEMPARAM_MAP.get(param)});
                    }
                });
            }
        } else{
            // 看录用的权限，没有的话就不看
            final Boolean offerHasPeram = PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),appId,"tsrsc_offer");
            this.getView().setVisible(offerHasPeram,new String[]{OFFER_TAB});
        }
        // The three blocks run in order, so when several from-parameters are set, each later block
        // hides all four tabs again and only its own bill's approvecontent decides the result.
        if (HRStringUtils.isNotEmpty(isFromOfferNotice)) {
            // 先隐藏全部参数页签，再按单据配置显示
            SYSTEMPARAM_MAP.values().stream().forEach(param -> {
                this.getView().setVisible(false, new String[]{param});
            });
            final String approveContent = offerNotice .getString("approvecontent");
            if (HRStringUtils.isNotEmpty(approveContent)) {
                final String[] approveContentCodes = approveContent.split(",");
                Arrays.stream(approveContentCodes).forEach(param -> {
                    if (HRStringUtils.isNotEmpty(param)) {
                        this.getView().setVisible(true, new String[]{SYSTEMPARAM_MAP.get(param)});
                    }
                });
            }
        } else{
            // 看录用通知的权限，没有的话就不看
            final Boolean offerNoticeHasPeram = PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),appId,"tsrsc_offernotice");
            this.getView().setVisible(offerNoticeHasPeram,new String[]{OFFER_NOTICE_TAB});
        }
        if (HRStringUtils.isNotEmpty(isFromInduction)) {
            // 先隐藏全部参数页签，再按单据配置显示
            SYSTEMPARAM_MAP.values().stream().forEach(param -> {
                this.getView().setVisible(false, new String[]{param});
            });
            final String approveContent = induction .getString("approvecontent");
            if (HRStringUtils.isNotEmpty(approveContent)) {
                final String[] approveContentCodes = approveContent.split(",");
                Arrays.stream(approveContentCodes).forEach(param -> {
                    if (HRStringUtils.isNotEmpty(param)) {
                        this.getView().setVisible(true, new String[]{SYSTEMPARAM_MAP.get(param)});
                    }
                });
            }
        } else{
            // 看入职的权限，没有的话就不看
            final Boolean entryHasPeram = PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),appId,"tsrsc_induction");
            this.getView().setVisible(entryHasPeram,new String[]{ENTRY_TAB});
        }
    }

    /**
     * Approvecontent codes "0" to "3" map to the four tabs that a bill opened from offer, notice
     * or induction may expose. Being static, it is initialized when the class loads, before any
     * instance method reads it.
     */
    private static final Map<String,String> SYSTEMPARAM_MAP = Collections.unmodifiableMap(createSystemparamMap());

    private static Map<String,String> createSystemparamMap()
    {
        Map<String,String> map = new HashMap<>(16);
        map.put("0",AppFileBaseEditPlugin.CANDIDATE_TAB);
        map.put("1",AppFileBaseEditPlugin.EVAL_TAB);
        map.put("2",AppFileBaseEditPlugin.INTEVAL_TAB);
        map.put("3",AppFileBaseEditPlugin.ATTACHMENT_TAB);
        return map;
    }

    /**
     * For "newinduction_action" the returned data is a Base64-serialized map from the
     * second-confirm form. If "waittips" is present the form is shown again with that text as the
     * prompt and waittips cleared, whatever button was clicked. Example: after "A\r\nB", closing
     * the first dialog shows "B", and an "ok" on that one opens the induction form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData =closedCallBackEvent.getReturnData();
        if ("newinduction_action".equals(actionId)&& returnData!=null) {
            Map<String,Object> returnMap = (Map<String,Object>) SerializationUtils.deSerializeFromBase64(returnData.toString());
            Object clickKeyObj=returnMap.get("clickKey");
            if (returnMap.get("waittips")!=null){
                //存在待定校验，弹出一个待定校验
                returnMap.put("prompttext",returnMap.get("waittips"));
                returnMap.put("waittips",null);
                CommonBusniessUtil.commShowForm("tsrbd_secondconfirm",returnMap,this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action",null,new FormShowParameter());
            }else{
                if (clickKeyObj!=null&&"ok".equalsIgnoreCase(clickKeyObj.toString())) {
                    Map<String,Object> paramMap=new HashMap<>();
                    paramMap.put("appfileId",getModel().getDataEntity().getLong("id"));
                    CommonBusniessUtil.commShowForm("tsrsc_induction", paramMap, this, OperationStatus.ADDNEW, ShowType.MainNewTabPage, new BillShowParameter());
                }
            }
        }
        // Both cancel-induction callbacks are tried for every close event; only the one whose
        // action id matches acts. The second passes the form's returned data string on as
        // "terminateMsg".
        handleCancleEmpCallback(actionId, returnData, "1", null);
        handleCancleEmpCallback(actionId, returnData, "2", (returnData != null) ? returnData.toString() : null);
    }

    /**
     * Only Yes answers re-run operations. "newNoticeNoPassConfirm" with custom value "true"
     * re-invokes the cached opkey with isOfferNoPass="true", so the failed-offer check is skipped.
     * The other callback ids re-run through executeOp, which also skips the validate-only checks.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            if(HRStringUtils.equals("newNoticeNoPassConfirm",messageBoxClosedEvent.getCallBackId())) {
                String customValue = messageBoxClosedEvent.getCustomVaule();
                if(Boolean.TRUE.toString().equals(customValue)) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("isOfferNoPass", Boolean.TRUE.toString());
                    this.getView().invokeOperation(getPageCache().get("opkey"),option);
                }else {
                    executeOp();
                }
            }
            if("invalidnoticeConfirm".equals(messageBoxClosedEvent.getCallBackId())) {
                executeOp();
            }
            if(StringUtil.anyMatchStr(messageBoxClosedEvent.getCallBackId(),new String[]{"newNoticeStatusConfirm","sendnoticeConfirm","newofferConfirm"})) {
                executeOp();
            }
        }
        // Yes on the unsaved-changes confirm discards edits: modify mode ends, the view returns to
        // VIEW, the plain resume panel comes back, attachments are disabled and the page
        // refreshes.
        if (CLOSE_CONFIRM.equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getView().getPageCache().put("ismodify",null);
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(true,new String[]{"origresume"});
            this.getView().setVisible(false,new String[]{"ai"});
            setAttachmentStatus();
            this.getView().invokeOperation("refresh");
        }
        // Yes saves each analysis row through saveResumeAndAtt with the candidate id, or 0 without
        // a candidate. On success the files are copied and the modifier updated, otherwise the
        // result message or a generic failure is shown. Any exception is logged and rethrown as
        // KDBizException. Any other answer only copies the files. Both paths then restore the
        // panels and refresh.
        if ("ai_save_confirm".equals(messageBoxClosedEvent.getCallBackId())) {
            //保存
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                String pageId = this.getPageCache().get("tsrsc_appfileanalysis");
                HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrsc_rsmanalysis");
                if (HRStringUtils.isEmpty(pageId)) {
                    throw new KDBizException(new ErrorCode("endOperationTransaction",
                            ResManager.loadKDString("页面已过期，请重新刷新页面。", "AppFileBaseEditPlugin_4", "tsc-tsrsc-formplugin", new Object[0])));
                }
                QFilter qFilter = new QFilter("pageid", "=", pageId);
                qFilter.and("status", "=", "1");

                DynamicObject[] analysisRows = helper.loadDynamicObjectArray(new QFilter[] {qFilter});
                try {
                    for (DynamicObject data : analysisRows) {
                        DynamicObject candidate = getView().getModel().getDataEntity().getDynamicObject("candidate");
                        long rsmId = 0;
                        if (candidate != null) {
                            rsmId = candidate.getLong("id");
                        }
                        OperationResult result = appfileApplicationService.saveResumeAndAtt(data, rsmId);
                         if (result != null && result.isSuccess()) {
                             saveAttachmentData();
                             updateAppfileModifier(getModel().getDataEntity().getLong("id"));
                             this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                        }else if (result != null){
                            this.getView().showErrorNotification(result.getMessage());
                        }else{
                            this.getView().showErrorNotification(ResManager.loadKDString("简历解析保存失败。", "AppFileBaseEditPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                        }

                    }
                } catch (Exception e) {
                    LOG.info("简历解析保存失败", e);
                    throw new KDBizException(new ErrorCode("endOperationTransaction", e.getMessage()));
                }
                // 撤销
            } else {
                saveAttachmentData();
            }
            this.getView().setVisible(true, new String[] {"origresume"});
            this.getView().setVisible(false, new String[] {"embedformap"});
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Sets a page cache entry named by the stored opkey to "true" before re-invoking, so the
     * checking branch in beforeDoOperation for that key is skipped. The entry is removed after
     * invokeOperation returns. Example: opkey "sendnotice" sets cache "sendnotice"="true" while
     * sendnotice runs.
     */
    private void executeOp() {
        getPageCache().put(getPageCache().get("opkey"), "true");
        this.getView().invokeOperation(getPageCache().get("opkey"));
        getPageCache().remove(getPageCache().get("opkey"));
    }

    /**
     * Without a candidate the image control keeps its current URL. A candidate with an empty
     * headsculpture gets the default person image path, and otherwise the stored value is turned
     * into a full URL.
     */
    private void initPicture() {
        DynamicObject candidate = this.getView().getModel().getDataEntity().getDynamicObject("candidate");
        if (candidate != null) {
            String pic = candidate.getString("headsculpture");
            String imageFullUrl = "/images/pc/emotion/default_person_82_82.png";
            if (HRStringUtils.isNotEmpty(pic)) {
                imageFullUrl = HRImageUrlUtil.getImageFullUrl(pic);
            }
            Image image = this.getView().getControl("headsculpture");
            image.setUrl(imageFullUrl);
        }
    }

    /**
     * Marks each tab on its first selection and calls initTabOnFirstVisit once per tab for the
     * page's lifetime. Selecting ENTRY_TAB recomputes the induction buttons every time, not only
     * on the first visit.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        if (!isTabLoaded(tabKey)) {
            // 标记Tab为已加载状态
            markTabLoaded(tabKey);
            LOG.info("Tab页签首次被访问：tabKey={}", tabKey);
            initTabOnFirstVisit(tabKey);
        }
        // 根据不同的Tab页签来控制按钮可见性
        if (ENTRY_TAB.equals(tabKey)) {
            setInductionBtnVisible();
        }
    }

    /**
     * Tab页签首次访问时调用
     *
     * @param tabKey Tab页签标识
     */
    private void initTabOnFirstVisit(String tabKey) {
        // Writes a debug log entry and has no other effect.
        LOG.debug("Tab页签首次访问初始化：tabKey={}", tabKey);
    }

    /**
     * 检查Tab页签是否已经被访问过
     *
     * @param tabKey Tab页签标识
     * @return true表示已访问过，false表示未访问
     */
    private boolean isTabLoaded(String tabKey) {
        // The cache key is the prefix plus the tab key, for example "tab_loaded_tabpageap3"; only
        // the exact value "1" counts as loaded.
        return "1".equals(this.getPageCache().get(TAB_LOADED_PREFIX + tabKey));
    }

    /**
     * 标记Tab页签为已访问状态
     *
     * @param tabKey Tab页签标识
     */
    private void markTabLoaded(String tabKey) {
        this.getPageCache().put(TAB_LOADED_PREFIX + tabKey, "1");
    }

    /**
     * 初始化Tab页签延迟加载标记
     * 当前活动Tab标记为已加载，其他Tab页签仅记录日志
     */
    private void initLazyLoadTabs() {
        // The active tab is always CANDIDATE_TAB, so it is marked loaded at bind time and its
        // first selection does not call initTabOnFirstVisit. Every other mapped tab only gets a
        // debug log line.
        String activeTabKey = getActiveTabKey();
        if (HRStringUtils.isNotEmpty(activeTabKey)) {
            // 标记当前Tab为已加载状态
            markTabLoaded(activeTabKey);
            LOG.info("初始化：当前活动Tab已标记为加载状态：tabKey={}", activeTabKey);
        }

        // 其他Tab页签延迟加载（记录日志但不实际加载EmbedForm）
        for (Map.Entry<String, String> entry : TAB_EMBEDFORM_MAP.entrySet()) {
            String tabKey = entry.getKey();
            if (!tabKey.equals(activeTabKey)) {
                String formId = entry.getValue();
                if (HRStringUtils.isNotEmpty(formId)) {
                    LOG.debug("初始化：Tab页签设置为延迟加载：tabKey={}, formId={}", tabKey, formId);
                }
            }
        }
    }

    /**
     * 获取当前活动的Tab页签Key
     *
     * @return 候选人信息页签Key
     */
    private String getActiveTabKey() {
        return CANDIDATE_TAB;
    }

    /**
     * 设置入职按钮的可见性
     * 根据不同的状态动态显示/隐藏初始化和逆初始化按钮
     */
    private void setInductionBtnVisible() {
        // 增加参数：跳过权限校验，显示按钮
        OperateOption option=OperateOption.create();
        // The new-induction button follows the newinduction_check operation run on
        // tsrsc_appfilesocial with right and data-permission checks skipped; an empty result
        // message shows it.
        option.setVariableValue("ishasright",String.valueOf(true));
        option.setVariableValue("skipCheckDataPermission",String.valueOf(true));
        OperationResult result = OperationServiceHelper.executeOperate("newinduction_check", "tsrsc_appfilesocial", new Object[]{getModel().getDataEntity().getLong("id")},option);
        Boolean success = HRStringUtils.isEmpty(result.getMessage()) ? true : false;
        this.getView().setVisible(success, new String[] {"induction_new_bth"});
        DynamicObject inductionObj = getLatestInductionObj();
        // Both init buttons start hidden and stay hidden without a latest induction. Status
        // AUDITPASS or NOCHECK shows the init button, and INITEMPSUC shows the reverse button.
        this.getView().setVisible(Boolean.FALSE, new String[] {"induction_initemp_bth", "induction_uninitemp_bth"});
        if (HRObjectUtils.isEmpty(inductionObj)) {
            return;
        }
        String inductionStatus = inductionObj.getString("inductionstatus");
        // 按入职状态控制初始化和逆初始化按钮
        boolean initempBtnVisible = StringUtil.anyMatchStr(inductionStatus,new String[]{InductionStatusEnum.AUDITPASS.getValue(),InductionStatusEnum.NOCHECK.getValue()});
        this.getView().setVisible(initempBtnVisible, new String[] {"induction_initemp_bth"});

        boolean uninitempBtnVisible = StringUtil.anyMatchStr(inductionStatus,new String[]{InductionStatusEnum.INITEMPSUC.getValue()});
        this.getView().setVisible(uninitempBtnVisible, new String[] {"induction_uninitemp_bth"});
    }

    private DynamicObject getLatestInductionObj() {
        // Queries the induction bill for this file flagged as latest. The select list is empty and
        // the flag is compared with the char '1', unlike the string "1" used in the other
        // latest-record filters.
        return new CommonDomain("tsrsc_induction").queryOne("", new QFilter[] { new QFilter("appfile", "=", getModel().getDataEntity().getLong("id")), new QFilter("islatest", "=", '1') });
    }

    /**
     * Acts only when the action id is the StringUtil.appendStr key for CancleEmpValidator and the
     * given suffix and the form returned data. An "ok" click runs the real cancleemp on the latest
     * induction with the right flag and an optional terminateMsg. Success is reported when the
     * result succeeds or has no validation errors, and the page refreshes whatever the result.
     */
    private void handleCancleEmpCallback(String actionId, Object returnData, String suffix, String terminateMsg) {
        if (StringUtil.appendStr(new String[] { "CancleEmpValidator", suffix }).equals(actionId) && returnData != null) {
            Map<String, Object> returnMap = (Map<String, Object>)SerializationUtils.deSerializeFromBase64(returnData.toString());
            Object clickKeyObj = returnMap.get("clickKey");
            if (clickKeyObj != null && "ok".equalsIgnoreCase(clickKeyObj.toString())) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ishasright", String.valueOf(true));
                if (terminateMsg != null)
                    operateOption.setVariableValue("terminateMsg", terminateMsg);
                OperationResult result = OperationServiceHelper.executeOperate("cancleemp", "tsrsc_induction", new DynamicObject[] { getLatestInductionObj() }, operateOption);
                if (result.isSuccess() || CollectionUtils.isEmpty(result.getValidateResult().getValidateErrors()))
                    this.getView().showSuccessNotification(ResManager.loadKDString("取消入职成功。", "AppFileBaseEditPlugin_3", "tsc-tsrsc-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
            return;
        }
    }

    /**
     * Builds a one-item attachment list whose file is copied from the attachment file service into
     * the temp file cache with a timeout argument of 7200. A "download.do" URL is reduced to its
     * "path" parameter, and an empty path throws. If the full-URL save fails, a fresh stream is
     * opened and saved with saveAsUrl. A missing uid is replaced with one from
     * MemoryCacheSyncStatusMange.getUid.
     */
    public static List<Map<String, Object>> getTempUrl(String entityNum, Map<String, Object> attachObj) {
        List<Map<String, Object>> attachDataList = new ArrayList();
        Map<String, Object> attachMap = new HashMap<String, Object>(16);
        attachMap.put("type", attachObj.get("type"));
        attachMap.put("name", attachObj.get("name"));
        attachMap.put("description", attachObj.get("description"));
        String url = (String)attachObj.get("url");
        if (url.contains("download.do")) {
            url = UrlUtil.getParam(url, "path");
            if (HRStringUtils.isEmpty(url))
                throw new KDBizException("url error");
        }
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
        String saveUrl = null;
        try {
            saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(String.valueOf(attachObj.get("name")), new BufferedInputStream(inputStream), 7200);
        } catch (Exception e) {
            inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(String.valueOf(attachObj.get("name")), new BufferedInputStream(inputStream), 7200);
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    LOG.error("AppFileBaseEditPlugin.getTempUrl.inputStream.close.error->", ioException);
                }
        }
        attachMap.put("url", saveUrl);
        String uid = (String)attachObj.get("uid");
        if (HRStringUtils.isEmpty(uid))
            uid = String.valueOf(MemoryCacheSyncStatusMange.getUid());
        attachMap.put("uid", uid);
        attachMap.put("size", attachObj.get("size"));
        attachMap.put("fattachmentpanel", "origresume");
        attachMap.put("entityNum", entityNum);
        attachMap.put("lastModified", Long.valueOf(System.currentTimeMillis()));
        attachMap.put("status", "success");
        attachMap.put("client", null);
        attachDataList.add(attachMap);
        return attachDataList;
    }

    /**
     * Streams a temp-cache file into the attachment file service under a path built from tenant,
     * account, a 32-character dashless random UUID and the original name. It returns the URL from
     * the file service, and the temp stream is closed in every case.
     */
    private String uploadTempfile(String url, String name) {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        InputStream in = cache.getInputStream(url);
        try {
            FileService service = FileServiceFactory.getAttachmentFileService();
            FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                    requestContext.getAccountId(), uuid, name);
            FileItem fileItem = new FileItem(name, pathParam, in);
            return service.upload(fileItem);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("uploadTempfile close error", e);
                }
        }
    }

    /**
     * 更新候选人当前的修改人和修改时间
     *
     * @param appfileId 候选人ID
     */
    private void updateAppfileModifier(Long appfileId) {
        // A null or 0 id is ignored because no saved file exists yet. Otherwise only the modifier
        // and modify time fields are loaded, set to the current user and now, and saved back.
        if (appfileId == null || appfileId == 0) {
            return;
        }
        DynamicObject appfile = appfileApplicationService.getMajorDomainService().loadOne("modifier,modifytime",
                new QFilter[] {new QFilter("id", "=", appfileId)});
        if (appfile != null) {
            appfile.set("modifier", RequestContext.get().getCurrUserId());
            appfile.set("modifytime", new Date());
            appfileApplicationService.getMajorDomainService().save(appfile);
        }
    }
}
