/*
 * Runs the edit form of an offer approval bill. A new bill is prefilled from a candidate
 * application file, and the salary parameter is snapshotted onto it. The embedded
 * hcdm_decadjtemp_offer subform is shown or hidden by that parameter together with action and
 * data-rule permissions. Events share state through the page cache: beforeShowEmbedForm records
 * embed page ids for the preview click, and save or submit first run a validate-only save, whose
 * interaction and resend confirmations re-invoke the operation. Position and job changes cascade
 * into sequence, family, class, grade and level fields, and the billstatus code and entry point
 * (workflow task or message center) decide which buttons and icons show.
 */
package kd.tsc.tsrsc.formplugin.web.offer;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.AbstractHREmbedFormEditPlugin;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offertemplate.IOfferTemplateDomainService;
import kd.tsc.tsrbd.business.infrastructure.client.org.service.IBizOrgUnitService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.PreviewSceneEnum;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferLetterApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;

/**
 * Form plugin for the bill that also listens for F7 selection, so picking a template in
 * offertemplate loads its email body into the emailoffertext editor.
 */
public final class OfferApprovalBillEdit extends AbstractHREmbedFormEditPlugin implements AfterF7SelectListener {

    // 日志
    private static final Log LOG = LogFactory.getLog(OfferApprovalBillEdit.class);

    private static final String KEY_INTERACTIONHANDLER = "close_call_back_interactionhandler"; // 交互确认执行操作同时关闭交互确认
    /**
     * Page cache key for the JSON of a CloseCallBackBean. showCustomConfirmForm writes it and
     * doOpAgain reads and removes it.
     */
    private static final String PAGE_CACHE_KEY_BEAN = "page_cache_key_bean";
    /**
     * Page cache key for the option variables of the operation that doOpAgain re-runs. If that
     * re-run stops at the resend confirmation, confirmCallBack re-invokes with the same
     * interaction result and then removes the key.
     */
    private static final String PAGE_CACHE_KEY_BEAN_AGAIN = "page_cache_key_bean_again";
    /**
     * Option variable that doOpAgain sets to "true". beforeDoOperation reads it to skip the second
     * validate-only save and go straight to the resend check.
     */
    private static final String AGAIN_DO_AFTER_ONLY_VALIDATE = "again_do_after_only_validate";

    // 单据状态与状态图标控件的对应关系
    private static final Map<String, String> auditStatusMap = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(16) {
        {
            // Maps each billstatus code to the icon control that setBillStatusVisible shows, e.g.
            // "C" to auditstatusc. A code missing from the map leaves every icon hidden.
            put("C", "auditstatusc");
            put("B", "auditstatusb");
            put("A", "auditstatusa");
            put("E", "auditstatuse");
            put("D", "auditstatusd");
            put("G", "auditstatusg");
            put("F", "auditstatusf");
            put("H", "auditstatush");
        }
    });

    // 职位变更时需要级联改变的字段（岗位、序列、族、类、职等、职级）
    private static final String[] POSITION_RELATED_FIELDS = {
        "position", "job", "jobseq", "jobfamily", "jobclass",
        "jobgradescm", "ajobgrade", "joblevelscm", "ajoblevel"
    };

    // 职务变更时需要级联改变的字段（序列、族、类、职等、职级）
    private static final String[] JOB_RELATED_FIELDS = {
        "job", "jobseq", "jobfamily", "jobclass",
        "jobgradescm", "ajobgrade", "joblevelscm", "ajoblevel"
    };

    // 新建时从系统参数快照到单据字段的映射（参数名, 字段名）
    private static final String[][] SNAPSHOT_PARAMS = {
        {"salary", "salaryparam"}
    };

    /**
     * Runs after a blank bill is created. When the caller passed appFileId, the application file
     * is loaded and the file itself, its org, admin org and manager are copied onto the bill.
     * orgId is read only after that copy, so the parameter lookups below use the file's org. The
     * salary parameter is then snapshotted onto the bill.
     */
    @Override
    public void afterCreateNewData(final EventObject event) {
        super.afterCreateNewData(event);
        // 新增时根据传入的应聘档案带出相关值
        if (this.getView().getFormShowParameter().getCustomParam("appFileId") != null) {
            final long appFileId = (long)this.getView().getFormShowParameter().getCustomParam("appFileId");
            final DynamicObject appFile = IAppfileApplicationService.getInstance().load(appFileId);
            if (appFile != null) {
                this.getModel().setValue("appfile", appFile);
                this.getModel().setValue("org", appFile.getDynamicObject("org"));
                this.getModel().setValue("adminorg", appFile.get("adminorg"));
                this.getModel().setValue("manager", appFile.get("manager"));
            }
        }

        final long orgId = this.getModel().getDataEntity(true).getLong("org.id");
        // 保存系统参数快照到单据字段
        this.snapshotSystemParams(orgId);

        // offerlimit is read as a Boolean for the bill's org. Only when it is false is a default
        // invaliddate derived from offerexpiration, e.g. 30 gives the date 30 days ahead as
        // DateUtils computes it. A null offerexpiration leaves invaliddate empty.
        final boolean offerlimit = (Boolean)AppConfigUtil.getTsrscAppParam("offerlimit", orgId);
        // 录用是否限制时间
        if (!offerlimit) {
            // 取录用默认失效天数
            final Object offerexpiration = AppConfigUtil.getTsrscAppParam("offerexpiration", orgId);
            if (offerexpiration != null) {
                final int offerexpirationDay = (int)offerexpiration;
                this.getModel().setValue("invaliddate", DateUtils.getDateAfterDays(offerexpirationDay));
            }
        }
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    @Override
    public void afterLoadData(final EventObject event) {
        super.afterLoadData(event);
    }

    /**
     * Runs before the form opens, and an EDIT request is downgraded to VIEW. Message-center
     * entries (apptype mcenter) and workflow-task entries (app wftask) are granted right, and
     * wftask also skips operation right checks. The caption becomes "录用申请单-<name>". The name comes
     * from the application file in ADDNEW and from the loaded offer's appfile.name otherwise. An
     * existing bill without a pkId keeps its default caption.
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // 以编辑状态打开时改为查看状态
        final OperationStatus status = preOpenFormEventArgs.getFormShowParameter().getStatus();
        // Statuses are compared by their values.
        if(status.getValue() == OperationStatus.EDIT.getValue()){
            preOpenFormEventArgs.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
        BillShowParameter showParameter = (BillShowParameter)preOpenFormEventArgs.getFormShowParameter();

        if ("mcenter".equals(showParameter.getCustomParam("apptype"))) {
            showParameter.setHasRight(true);
        }

        if ("wftask".equals(showParameter.getAppId())) {
            showParameter.setHasRight(true);
            showParameter.setCustomParam("FormOperate_SkipAllOpCheckRight", true);
        }

        if (OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
            // A new bill without the appFileId custom param keeps its default caption.
            final Object appFileId = showParameter.getCustomParam("appFileId");
            final DynamicObject appFile = appFileId == null ? null : IAppfileApplicationService.getInstance().load(appFileId);
            if(appFile != null) {
                showParameter.setCaption(String.format(ResManager.loadKDString("录用申请单-%s", "OfferApprovalBillEdit_0", "tsc-tsrsc-formplugin", new Object[]{appFile.getString("name")})));
            }
        } else {
            final Object pkId = showParameter.getPkId();
            if (pkId == null) {
                return;
            }
            final DynamicObject offer = IOfferApplicationService.getInstance().load(pkId);
            if(offer != null) {
                showParameter.setCaption(String.format(ResManager.loadKDString("录用申请单-%s", "OfferApprovalBillEdit_0", "tsc-tsrsc-formplugin", new Object[]{offer.getString("appfile.name")})));
            }
        }
    }

    /**
     * Every control key that starts with "label" is served as a Vector bound to this plugin.
     * Clicks on such labels therefore reach click, and tsrscClick routes them to insert the
     * matching variable into the editor.
     */
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            // 获取该超链接控件的标识
            vector.setKey(key);
            vector.setView(getView());
            // 加入监听事件
            vector.addClickListener(this);
            // 设置给控件
            args.setControl(vector);
        }
    }

    /**
     * Binding order matters. The rejected-bill redirect and the offer data-rule check each return
     * before any icon, toolbar or panel setup. The two salary permission checks return before
     * jobseq, jobfamily and jobclass are disabled.
     */
    @Override
    public void afterBindData(final EventObject eventObject) {
        super.afterBindData(eventObject);

        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String appId = formShowParameter.getAppId();
        final BillShowParameter billShowParameter = (BillShowParameter)formShowParameter;
        final Object pkId = billShowParameter.getPkId();

        // 审批中心：创建人打开已驳回的录用申请单时直接跳转至空白单
        if ("wftask".equals(appId) && pkId != null) {
            final DynamicObject offer = IOfferApplicationService.getInstance().load(pkId);
            if(offer != null && "G".equals(offer.getString("billstatus"))) {
                final DynamicObject creator = offer.getDynamicObject("creator");
                final long creatorId = creator != null ? creator.getLong("id") : 0L;
                final long currUserId = RequestContext.get().getCurrUserId();

                if (creatorId == currUserId) {
                    FormShowParameter param = new FormShowParameter();
                    param.setFormId("tsrsc_offer_emptynew");
                    param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(param);
                    this.getView().getParentView().invokeOperation("close");
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }
        }


        // Existing bills opened outside the workflow and message centers must pass the offer data
        // rule. Otherwise a confirm box with callback noOfferDataPerm appears, and confirmCallBack
        // closes the form.
        final OperationStatus status = formShowParameter.getStatus();
        // 查看、编辑时校验录用申请单的数据规则权限
        if (!OperationStatus.ADDNEW.equals(status)
                && !this.shouldSkipPermCheck() && !this.hasOfferDataPerm()) {
            final String msg = ResManager.loadKDString("很抱歉。您没有【查询】【录用申请单】的数据规则权限，请联系管理员。",
                    "OfferApprovalBillEdit_10", "tsc-tsrsc-formplugin", new Object[0]);
            this.getView().showConfirm(msg, MessageBoxOptions.OK,
                    new ConfirmCallBackListener("noOfferDataPerm", this));
            return;
        }

        this.setBillStatusVisible(); // 根据单据状态设置状态图标显示
        this.updatePositionJobEditableState();
        this.setToolbarVisible();  // 操作项可见性控制

        // 隐藏定薪面板
        this.getView().setVisible(Boolean.FALSE, "salaryinfo");
        // 默认隐藏录用信息面板，再根据参数/权限决定显示
        this.getView().setVisible(Boolean.FALSE, "offerinfo");

        // 先显示录用信息面板
        this.getView().setVisible(Boolean.TRUE, "offerinfo");
        // 加载消息模板变量标签
        CfgMsgFormService.reloadMsgTempVariablesLabelDataWithOffer(this.getView(), "variableflex", 1070L);

        // 加载录用通知书富文本
        if (!OperationStatus.ADDNEW.equals(status)) {
            // The saved letter HTML lives in offerlettercontent_tag, which beforeDoOperation
            // writes on save and submit. It is loaded into emailoffertext only for existing bills
            // and only when it is not empty.
            final String emailRichTextString = this.getModel().getDataEntity().getString("offerlettercontent_tag");
            if (HRStringUtils.isNotEmpty(emailRichTextString)) {
                final RichTextEditor emailRichText = this.getView().getControl("emailoffertext");
                emailRichText.setText(emailRichTextString);
            }
        }

        // 控制“拟录用定薪”面板显示（根据参数配置）
        this.showDecAdjTempPanel();

        // 先校验查询权限，无权限则直接提示并return
        if (this.isDecAdjTempEnabled() && !this.shouldSkipPermCheck() && !this.hasDecAdjTempViewPerm()) {
            // Reached only when the salary parameter is on, the entry is neither wftask nor
            // mcenter, and the view action check fails. The data-rule check below runs only after
            // this check passes.
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "无“招聘录用定薪”的“查询”权限，请联系管理员。", "OfferApprovalBillEdit_5",
                    "tsc-tsrsc-formplugin", new Object[0]));
            return;
        }
        // 再校验数据规则权限，无权限则直接提示并return
        if (this.isDecAdjTempEnabled() && !this.shouldSkipPermCheck() && !this.hasDecAdjTempDataPerm()) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "很抱歉。您没有【查询】【招聘录用定薪】的数据规则权限，请联系管理员。", "OfferApprovalBillEdit_9",
                    "tsc-tsrsc-formplugin", new Object[0]));
            return;
        }

        // 序列、族、类由岗位/职务带出，不可编辑
        this.getView().setEnable(Boolean.FALSE, "jobseq", "jobfamily", "jobclass");
    }

    /**
     * 根据单据状态设置工具栏按钮可见性
     */
    private void setToolbarVisible(){
        // Every status-dependent button starts hidden, and each billstatus code then reveals its
        // own set. A code not listed here, such as F, keeps them all hidden. recordflex is set
        // only for some codes, so for the others it keeps whatever visibility it already had.
        this.getView().setVisible(Boolean.FALSE, "rel_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_discard", "rel_del", "bar_viewflowchart");
        final String auditstatus = this.getModel().getDataEntity().getString("billstatus");
        if ("B".equals(auditstatus)) {
            // B:审核中
            this.getView().setVisible(Boolean.TRUE, "bar_unsubmit", "bar_viewflowchart", "recordflex");
        } else if ("A".equals(auditstatus)) {
            // A:暂存
            this.getView().setVisible(Boolean.TRUE, "rel_modify", "bar_submit", "bar_submiteffect", "rel_del");
            this.getView().setVisible(Boolean.FALSE, "recordflex");
        } else if ("G".equals(auditstatus)) {
            // G:审核被驳回
            this.getView().setVisible(Boolean.TRUE, "rel_modify", "bar_submit", "bar_discard", "bar_viewflowchart");
            this.getView().setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
        } else if ("C".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart", "recordflex");
        } else if ("H".equals(auditstatus)) {
            this.getView().setVisible(Boolean.FALSE, "recordflex");
        } else if ("E".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart");
        } else if ("D".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart");
        }

        // The entry point then overrides the status pass. From wftask, recordflex is always
        // hidden, and viewappfilevector stays visible only when a taskid custom param exists and
        // apptype is not mcenter. From any other app, viewappfilevector is hidden.
        final FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter.getAppId().equals("wftask")) {
            this.getView().setVisible(Boolean.FALSE, "recordflex");
            if (!parameter.getCustomParams().containsKey("taskid")) {
                this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
            }
            if (HRStringUtils.isNotEmpty(parameter.getCustomParam("apptype"))
                && parameter.getCustomParam("apptype").equals("mcenter")) {
                this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
        }
    }

    /**
     * 根据不同单据状态，显示状态图标
     */
    private void setBillStatusVisible() {
        // Every icon is hidden first so that at most one remains. Nothing is shown for a new bill
        // or a null status. Otherwise the icon comes from auditStatusMap, e.g. status "B" shows
        // auditstatusb.
        this.getView().setVisible(Boolean.FALSE, "auditstatusa", "auditstatusb", "auditstatusc", "auditstatusd", "auditstatuse", "auditstatusg", "auditstatusf", "auditstatush");
        final Object auditObj = this.getModel().getValue("billstatus");
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status) && auditObj != null) {
            final String icon = OfferApprovalBillEdit.auditStatusMap.get(auditObj.toString());
            if (icon != null) {
                this.getView().setVisible(Boolean.TRUE, icon);
            }
        }
    }

    /**
     * 根据系统参数判断是否启用拟录用定薪功能
     */
    private boolean isDecAdjTempEnabled() {
        // 优先从 snapshot 参数读取（新建时已固化）
        String salaryparam = this.getModel().getDataEntity(true).getString("salaryparam");
        // The salaryparam snapshot written at creation is read first. Only when it is empty is the
        // live salary parameter of the bill's org read, and a null parameter then counts as
        // disabled.
        if (HRStringUtils.isEmpty(salaryparam)) {
            // snapshot 为空时，实时读取系统参数
            final long orgId = this.getModel().getDataEntity(true).getLong("org.id");
            final Object param = AppConfigUtil.getTsrscAppParam("salary", orgId);
            salaryparam = param != null ? String.valueOf(param) : null;
        }
        return parseSalaryEnabled(salaryparam);
    }

    /**
     * 判断salary参数值是否表示拟录用定薪启用
     * @param paramValue salary参数值
     * @return true=启用（"0" 或 "true"），false=禁用
     */
    static boolean parseSalaryEnabled(String paramValue) {
        // Traced cases: null or "" gives false, "0" gives true, "true" or "TRUE" gives true, and
        // "1" or "false" gives false.
        if (HRStringUtils.isEmpty(paramValue)) {
            return false;
        }
        return "0".equals(paramValue) || Boolean.TRUE.toString().equalsIgnoreCase(paramValue);
    }

    /**
     * 判断是否从审批中心入口进入
     */
    private boolean isFromWorkflowCenter() {
        return "wftask".equals(this.getView().getFormShowParameter().getAppId());
    }

    private boolean isFromMessageCenter() {
        return "mcenter".equals(this.getView().getFormShowParameter().getCustomParam("apptype"));
    }

    /**
     * Workflow-task and message-center entries bypass every permission check that this method
     * guards, in afterBindData, beforeDoOperation and getSkipEmbedFormKeys.
     */
    private boolean shouldSkipPermCheck() {
        return this.isFromWorkflowCenter() || this.isFromMessageCenter();
    }

    /**
     * 保存系统参数快照到单据字段，后续判断读取快照而非实时参数
     *
     * @param orgId 录用组织
     */
    private void snapshotSystemParams(final long orgId) {
        // Each SNAPSHOT_PARAMS row is {parameter name, bill field}. The value is stored as a
        // string, e.g. Boolean true becomes "true", which parseSalaryEnabled later reads. A null
        // parameter leaves the field untouched.
        for (final String[] mapping : OfferApprovalBillEdit.SNAPSHOT_PARAMS) {
            final Object paramValue = AppConfigUtil.getTsrscAppParam(mapping[0], orgId);
            if (paramValue != null) {
                this.getModel().setValue(mapping[1], String.valueOf(paramValue));
            }
        }
    }

    /**
     * 校验"查询"动作权限
     */
    private boolean hasDecAdjTempViewPerm() {
        // This is an action-level check only. It asks whether the user holds the given permission
        // item on hcdm_decadjtemp_offer under the form's check-right app, without looking at any
        // record.
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        final long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, appId,
            "hcdm_decadjtemp_offer", "47150e89000000ac");
    }

    /**
     * 校验"查询"数据规则权限（拟录用定薪实体）
     * 通过HRCSDataPermissionService获取当前用户在"查询"操作下的数据规则，以实体+数据规则绑定业务数据。
     */
    private boolean hasDecAdjTempDataPerm() {
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        final long userId = RequestContext.get().getCurrUserId();
        final QFilter dataRule = (QFilter) HRMServiceHelper.invokeHRMPService(
         "hrcs", "IHRCSDataPermissionService", "getDataRule",
         new Object[]{userId, appId, "hcdm_decadjtemp_offer", "47150e89000000ac", new HashMap<>()});
        // A null rule means no data rule restricts the user, so access is granted. An unsaved bill
        // with id 0 is also granted, since there is no id to match yet.
        if (dataRule == null) {
            return true;
        }

        final long offerId = this.getModel().getDataEntity(true).getLong("id");
        if (offerId == 0) {
            return true;
        }

        // Access holds only if at least one hcdm_decadjtemp_offer row whose bussinessid equals
        // this bill's id passes the data rule. A saved bill with no such row therefore also yields
        // false.
        final QFilter bizFilter = new QFilter("bussinessid", "=", offerId);
        final DynamicObject[] results = BusinessDataServiceHelper.load(
            "hcdm_decadjtemp_offer", "id",
            new QFilter[]{dataRule, bizFilter});
        return results != null && results.length > 0;
    }

    /**
     * 校验录用申请单"查询"数据规则权限。
     */
    private boolean hasOfferDataPerm() {
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        final long userId = RequestContext.get().getCurrUserId();
        final QFilter dataRule = (QFilter) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSDataPermissionService", "getDataRule",
                new Object[]{userId, appId, "tsrsc_offer", "47150e89000000ac", new HashMap<>()});
        // Same shape as hasDecAdjTempDataPerm, but against tsrsc_offer itself. A null rule or id 0
        // grants access; otherwise the bill's own id must pass the rule.
        if (dataRule == null) {
            return true;
        }

        final long offerId = this.getModel().getDataEntity(true).getLong("id");
        if (offerId == 0) {
            return true;
        }

        final QFilter idFilter = new QFilter("id", "=", offerId);
        final DynamicObject[] results = BusinessDataServiceHelper.load(
                "tsrsc_offer", "id",
                new QFilter[]{dataRule, idFilter});
        return results != null && results.length > 0;
    }

    /**
     * 保存/提交时权限校验：无权限时阻断操作，新增/修改权限错误信息区分
     */
    private boolean checkDecAdjTempPermission(final String operateKey) {
        final long userId = RequestContext.get().getCurrUserId();
        final String entityNum = "hcdm_decadjtemp_offer";
        final String appId = this.getView().getFormShowParameter().getCheckRightAppId();

        // 保存/提交操作时的权限校验
        if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            final OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // 必须先检查查询权限（无查询权限则无法查看和编辑）
            if (this.isDecAdjTempEnabled() && !this.hasDecAdjTempViewPerm()) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“查询“权限，请联系管理员。",
                        "OfferApprovalBillEdit_7", "tsc-tsrsc-formplugin", new Object[0]));
                return false;
            }
            if (OperationStatus.ADDNEW.equals(status)) {
                if (!PermissionServiceHelper.checkPermission(userId, appId, entityNum, "47156aff000000ac")) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪“的“新增”权限，请联系管理员。",
                            "OfferApprovalBillEdit_6", "tsc-tsrsc-formplugin", new Object[0]));
                    return false;
                }
            } else {
                if (!PermissionServiceHelper.checkPermission(userId, appId, entityNum, "4715a0df000000ac")) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“修改”权限，请联系管理员。",
                            "OfferApprovalBillEdit_8", "tsc-tsrsc-formplugin", new Object[0]));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 控制"拟录用定薪"面板显示隐藏。
     * 组合逻辑：
     * 参数启用 + (审批中心/消息中心免查询 OR (查询权限 + 数据规则)) = 显示面板
     * 参数禁用OR (查询/数据规则无权限) = 隐藏面板
     */
    private void showDecAdjTempPanel() {
        // Both panels start hidden. With the parameter off, only offerinfo is shown. With it on,
        // offerinfo stays hidden, and salaryinfo is shown when the entry is wftask or mcenter or
        // both the view action and data-rule checks pass; otherwise neither panel is visible.
        this.getView().setVisible(Boolean.FALSE, "salaryinfo");
        this.getView().setVisible(Boolean.FALSE, "offerinfo");
        if (!this.isDecAdjTempEnabled()) {
            this.getView().setVisible(Boolean.TRUE, "offerinfo");
            return;
        }
        if (this.isFromWorkflowCenter() || this.isFromMessageCenter()
                || (this.hasDecAdjTempViewPerm() && this.hasDecAdjTempDataPerm())) {
            this.getView().setVisible(Boolean.TRUE, "salaryinfo");
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        // Sources come from addClickListeners in registerListener and from the Vector controls
        // built in onGetControl.
        final Control control = (Control)evt.getSource();
        this.tsrscClick(control);
    }

    private void tsrscClick(final Control control) {
        // For a preview, the current editor text is run through keyword replacement for scene 1070
        // with the bill's data. The result is packed, together with the invalid-date notice, into
        // a single email tab item.
        if ("previewlbl".equals(control.getKey()) || "vectorap".equals(control.getKey())) {
            final DynamicObject offer = getModel().getDataEntity(true);
            // 实例化缓存对象
            final IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            // 实例化模板入参-自定义参数
            Map<String, Object> customParams = new HashMap<>();
            JSONArray tabItems = new JSONArray();
            HashMap<String, Object> tabItem = new HashMap<>(3);
            // 录用通知内容
            final RichTextEditor offerLetterRichText = this.getView().getControl("emailoffertext");
            final String offerLetterTemplate = offerLetterRichText.getText();
            // 注入拟录用定薪embed页面数据，用于变量替换
            Map<String, DynamicObject> additionalEntities = null;
            // Unsaved embed data is injected only when the parameter is on and the form is not in
            // VIEW. The embed object is found through the page id cached in beforeShowEmbedForm.
            // It receives the bill's billno as biznumber and is then keyed by its entity name.
            if (this.isDecAdjTempEnabled()
                    && !this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
                final DynamicObject embedData = this.getEmbedPageDynamicObject("hcdm_decadjtemp_offer");
                if (embedData != null) {
                    additionalEntities = new HashMap<>();
                    // 以当前单据编号作为业务编号
                    embedData.set("biznumber", this.getModel().getDataEntity().getString("billno"));
                    additionalEntities.put(embedData.getDataEntityType().getName(), embedData);
                }
            }
            // {通知内容}
            String offerLetterContent = IOfferLetterApplicationService.getInstance().getHrKeyWordReplaceWithScene(offer,
                    customParams, offerLetterTemplate, 1070L, additionalEntities);
            // With no invaliddate, the notice is an empty string. Otherwise the date is formatted
            // as yyyy-MM-dd HH:mm:ss into message OfferLetterPCPlugin_2.
            String invalidDateContent = offer.getDate("invaliddate") == null ? "" : ResManager.loadKDString(
                    "录用通知书将于{0}失效，届时将无法通过该链接查看和恢复。", "OfferLetterPCPlugin_2", "tsc-tsrsc-formplugin",
                    new Object[] {HRDateTimeUtils.format(offer.getDate("invaliddate"),
                            "yyyy-MM-dd HH:mm:ss")});
            tabItem.put("invaliddate_content", invalidDateContent);
            tabItem.put("content", offerLetterContent);
            tabItem.put("type", PreviewSceneEnum.OFFER_SCENE.getCombKey());
            tabItem.put("tabName", ResManager.loadKDString("录用通知书预览", "OfferApprovalBillEdit_1", "tsc-tsrsc-formplugin", new Object[0]));
            tabItem.put("category", "email");
            tabItems.add(tabItem);
            // The tab list reaches the preview through the tsc_tsrbd_msgtemplate app cache under
            // tabItems. It must be stored before slidePreviewForm opens the preview.
            iAppCache.put("tabItems", tabItems);
            CfgMsgFormService.slidePreviewForm(this.getView(), CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2);
        } else if (control.getKey().startsWith("label")) {
            // The part after the first underscore is parsed as the variable field id, e.g.
            // "label_1001" gives 1001. That variable's name is then inserted into the editor.
            final String[] splitString = control.getKey().split("_", 2);
            final DynamicObject variable = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
            this.setRichTextClickLabel(variable.getString("name"));
        }
    }

    /**
     * 获取 embed 子页面的 DynamicObject
     * @param formId embed 子页面表单ID
     * @return 子页面的 DynamicObject（未保存数据），获取失败返回 null
     */
    private DynamicObject getEmbedPageDynamicObject(final String formId) {
        // A page id exists only after beforeShowEmbedForm has run for formId. A missing id, a
        // missing view or a failure reading the model each return null after logging, rather than
        // throwing.
        final String pageId = getPageCache().get(formId);
        if (pageId == null) {
            LOG.info("getEmbedPageDynamicObject: pageId is null for formId={}", formId);
            return null;
        }
        final IFormView embedView = this.getView().getViewNoPlugin(pageId);
        if (embedView == null) {
            LOG.info("getEmbedPageDynamicObject: embedView is null for formId={}", formId);
            return null;
        }
        try {
            return embedView.getModel().getDataEntity(true);
        } catch (final Exception e) {
            LOG.warn("getEmbedPageDynamicObject failed for formId={}", formId, e);
            return null;
        }
    }

    /**
     * 点击变量标签时，将变量名称插入录用通知书富文本
     */
    private void setRichTextClickLabel(String variateName) {
        // The name is wrapped in brackets, e.g. "name" becomes "[name]", and sent to the
        // emailoffertext control on the client through its insertText method.
        variateName = "[" + variateName + "]";
        final IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        final Object[] args = new Object[]{variateName};
        proxy.invokeControlMethod("emailoffertext", "insertText", args);
    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        super.beforeShowEmbedForm(event);
        FormShowParameter formShowParameter = event.getShowParameter();
        if (formShowParameter != null) {
            // Records formId to pageId for every embedded form shown; getEmbedPageDynamicObject
            // relies on this entry.
            this.getPageCache().put(formShowParameter.getFormId(), formShowParameter.getPageId());
        }
    }


    /*
     * -------------------------------------------------注册事件---------------------------------------------
     */

    /**
     * 事件注册
     */
    @Override
    public void registerListener(final EventObject event) {
        super.registerListener(event);
        // tbmain item clicks go to itemClick, previewlbl and vectorap clicks go to click, and F7
        // picks in offertemplate go to afterF7Select.
        this.addItemClickListeners("tbmain");
        this.addClickListeners("previewlbl", "vectorap");
        final BasedataEdit msgTemplate = this.getControl("offertemplate");
        msgTemplate.addAfterF7SelectListener(this);
    }

    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // rel_modify is allowed only for status A or G. Any other status shows an error, forces
        // VIEW and refreshes, so the form stays read-only. On the allowed path, position and job
        // editability is recomputed.
        if ("rel_modify".equals(key)) {
            String auditstatus = this.getModel().getDataEntity().getString("billstatus");
            if (!"A".equals(auditstatus) && !"G".equals(auditstatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择状态为“暂存/待重新提交”的录用申请单进行修改。", "OfferApprovalBillEdit_2", "tsc-tsrsc-formplugin", new Object[0]));
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                return;
            }
            // 修改时更新岗位/职务字段的可编辑状态
            this.updatePositionJobEditableState();
        }
    }

    // 保存/提交时进行拟录用定薪权限校验，并先执行只校验的保存
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        final String key = operate.getOperateKey();
        // 修改时校验拟录用定薪的修改权限
        if ("modify".equals(key) && this.isDecAdjTempEnabled() && !this.shouldSkipPermCheck()) {
            // The modify operation needs the modify permission item on hcdm_decadjtemp_offer when
            // the salary parameter is on and the entry is neither wftask nor mcenter. Without it
            // the operation is cancelled.
            final long userId = RequestContext.get().getCurrUserId();
            final String appId = this.getView().getFormShowParameter().getCheckRightAppId();
            if (!PermissionServiceHelper.checkPermission(userId, appId, "hcdm_decadjtemp_offer", "4715a0df000000ac")) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“修改”权限，请联系管理员。",
                        "OfferApprovalBillEdit_8", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
        }
        // The save family runs a two-pass protocol. A page-cache entry under the operation key,
        // set to "true" by confirmCallBack, means the user already confirmed, so the whole block
        // is skipped and the operation runs as is. Otherwise opkey records the key. Then either
        // the re-run from doOpAgain goes straight to the resend check, or a validate-only local
        // save decides what happens next.
        if (key.equals("save") || key.equals("submit") || key.equals("submiteffect")) {
            // 拟录用定薪权限校验
            if (this.isDecAdjTempEnabled() && !this.shouldSkipPermCheck() && !this.checkDecAdjTempPermission(key)) {
                args.setCancel(true);
                return;
            }

            // 将富文本内容写入 offerlettercontent_tag
            final RichTextEditor richTextEditor = this.getView().getControl("emailoffertext");
            final String emailRichText = richTextEditor.getText();
            // The editor text is copied into offerlettercontent_tag before any validation. Both
            // the validate-only save and the real save therefore see the current letter.
            this.getModel().setValue("offerlettercontent_tag", emailRichText);
            // 缓存中没有确认标记时，先做只校验的保存
            if (HRStringUtils.isEmpty(this.getPageCache().get(key))) {
                // 缓存操作key，二次执行用
                this.getPageCache().put("opkey", key);
                // The flag defaults to "false". When doOpAgain has set it to "true", the
                // interaction result is already attached, so the validate-only save is skipped.
                final String variableValue = operate.getOption().getVariableValue(AGAIN_DO_AFTER_ONLY_VALIDATE, "false");
                if ("true".equals(variableValue)) {
                    this.doConfirmSendOffer(args);
                    return;
                }
                // 不论单据是否变化，都调用保存，只校验不执行
                final OperateOption operateOption = OperateOption.create();
                // 设置当前应用信息
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                // onlyvalidate makes this local save validate only. ishasright and currbizappid
                // are passed along, and embed_data is forwarded from the intercepted operation's
                // option, empty when absent.
                operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
                operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                operateOption.setVariableValue("embed_data" , operate.getOption().getVariableValue("embed_data",""));
                final OperationServiceImpl operationService = new OperationServiceImpl();
                // The validate-only save runs locally on the bill's current data entity with the
                // fresh option, separately from the form operation being intercepted.
                final OperationResult operationResult = operationService.localInvokeOperation(
                        "save", new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
                // A failed validation always cancels the real operation. Errors are shown first.
                // With no errors but an interaction context, the custom confirm form appears, and
                // the operation resumes later through closedCallBack and doOpAgain. With neither,
                // the cancel is silent.
                if (!operationResult.isSuccess()) {
                    args.setCancel(true);
                    // 有校验错误时展示错误，否则弹出交互确认页面
                    if (!operationResult.getAllErrorOrValidateInfo().isEmpty()) {
                        this.getView().showOperationResult(operationResult);
                    } else {
                        if (operationResult.getInteractionContext() != null) {
                            this.showCustomConfirmForm(this.getView(), operationResult, key, operateOption);
                        }
                    }
                    return;
                }
                // 校验通过后，确认是否已发送过录用通知
                this.doConfirmSendOffer(args);
            }
        }
    }

    // 操作成功后切换为查看状态
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // For save, submit, unsubmit, submiteffect and discard, both the view and its show
        // parameter are set to VIEW and the parameter is re-cached. Icons and toolbar are then
        // recomputed for the new billstatus.
        if (operationResult != null && operationResult.isSuccess()) {
            if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("submit", operateKey)
                    || HRStringUtils.equals("unsubmit", operateKey) || HRStringUtils.equals("submiteffect", operateKey)
                    || HRStringUtils.equals("discard", operateKey)) {
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().cacheFormShowParameter();
                this.setBillStatusVisible();
                this.setToolbarVisible();
            } else if(HRStringUtils.equals("viewappfile", operateKey) || HRStringUtils.equals("approveviewappfile", operateKey)) {
                this.handleOpenAppFile();
            }
        }
    }

    private void handleOpenAppFile() {
        // Nothing opens when the bill has no application file, i.e. id 0.
        final long appfileId = this.getModel().getDataEntity().getLong("appfile.id");
        if (appfileId == 0L) {
            return;
        }
        final BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tsrsc_appfilesocial");
        showParameter.setPkId(appfileId);
        showParameter.setHasRight(true);
        // The page id joins this page id, the form id and the file id, e.g.
        // P1tsrsc_appfilesocial42, so repeated clicks for the same file use one page id. fromoffer
        // carries "wftask" only for the workflow task entry and "" otherwise.
        final String pageId = this.getView().getPageId() + "tsrsc_appfilesocial" + appfileId;
        showParameter.setPageId(pageId);
        showParameter.setStatus(OperationStatus.VIEW);
        final String wftask = this.getView().getFormShowParameter().getAppId().equals("wftask") ? "wftask" : "";
        showParameter.setCustomParam("fromoffer", wftask);
        showParameter.setCustomParam("SOURCE", "WF");
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent event) {
        super.beforeClosed(event);
        // The unsaved-change prompt is suppressed in VIEW, and in ADDNEW while appfile is still
        // empty. In every other case the data-change check stays on.
        boolean skipChangeCheck = false;
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 如果是加载的是浏览页面，就不去检查是否需要保存数据
        if (OperationStatus.VIEW.equals(status)) {
            skipChangeCheck = true;
        }
        // 如果是加载的是新增页面，并且直接关闭页面了
        if (OperationStatus.ADDNEW.equals(status) && this.getModel().getValue("appfile") == null) {
            skipChangeCheck = true;
        }
        if (skipChangeCheck) {
            event.setCheckDataChange(false);
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);

        final String key = args.getProperty().getName();
        // Only the first entry of the change set is used.
        final Object newValue = args.getChangeSet()[0].getNewValue();

        // 部门变更时，带出公司和HR组织，并清空岗位及职务相关字段
        if (HRStringUtils.equals(key, "peradminorg")) {
            // A department change sets percompany from the department's belongcompany.id. It sets
            // perorg from the HR org found for it with business type 1010, when one exists.
            // Position and all job-related fields are then cleared whether or not the new value is
            // null, refreshed, and editability is recomputed.
            final DynamicObject peadminorgDy = (DynamicObject)newValue;
            if (Objects.nonNull(newValue)) {
                this.getModel().setValue("percompany", peadminorgDy.getLong("belongcompany.id"));
                final long peadminorgId = peadminorgDy.getLong("id");
                final Long businesstypeId = 1010L;
                final DynamicObject hrOrg = IBizOrgUnitService.getInstance().getHrbuFromOrg(peadminorgId, businesstypeId);
                if (!HRObjectUtils.isEmpty(hrOrg)) {
                    this.getModel().setValue("perorg", hrOrg.getLong("id"));
                }
            }

            this.getModel().setValue("position", null);
            for (final String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                this.getModel().setValue(field, null);
            }

            this.getView().updateView(key);
            this.getView().updateView("position");
            for (final String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                this.getView().updateView(field);
            }
            this.updatePositionJobEditableState();
        }

        // 岗位值改变时，自动填充职务的所有相关属性
        if (HRStringUtils.equals(key, "position")) {
            // Clearing position clears the job block, and a new position refills it through
            // fillJobRelatedFields. In both cases editability is recomputed, since job is editable
            // only while position is empty.
            if (HRObjectUtils.isEmpty(newValue)) {
                // 如果position为空，则清空job相关字段
                for (final String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                    this.getModel().setValue(field, null);
                }
                // 刷新所有字段
                for (final String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                    this.getView().updateView(field);
                }
            } else {
                // 如果position不为空，则填充职务的所有相关属性
                this.fillJobRelatedFields();
            }
            this.updatePositionJobEditableState();
        }

        // 职务值改变时，自动填充职务的所有相关属性
        if (HRStringUtils.equals(key, "job")) {
            // A non-empty job triggers a refill; a job cleared while no position is set clears
            // its dependent fields there too.
            if (!HRObjectUtils.isEmpty(newValue) || HRObjectUtils.isEmpty(this.getModel().getValue("position"))) {
                // 如果newValue不为空，则填充职务的所有相关属性
                this.fillJobRelatedFields();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // noOfferDataPerm comes from the afterBindData permission confirm and closes the form.
        if (HRStringUtils.equals("noOfferDataPerm", callBackId)) {
            this.getView().close();
            return;
        }
        // On Yes to the resend confirmation, the key stored in opkey is marked "true" in the page
        // cache so that beforeDoOperation skips its checks. The operation is re-invoked with the
        // option variables saved by doOpAgain, or with an empty option when none were saved. The
        // marker and saved option are removed afterwards, so the next click starts again with
        // validation. Cancel marks nothing.
        if (HRStringUtils.equals("submitofferConfirm", messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 标记该操作已确认，再次执行时不再校验
            this.getPageCache().put(this.getPageCache().get("opkey"), "true");
            final String opParamJson = this.getPageCache().get(PAGE_CACHE_KEY_BEAN_AGAIN);
            final OperateOption option = OperateOption.create();
            if (StringUtils.isNotEmpty(opParamJson)) {
                final Map<String, String> opParam = SerializationUtils.fromJsonString(opParamJson, Map.class);
                for (final Map.Entry<String, String> entry : opParam.entrySet()) {
                    option.setVariableValue(entry.getKey(), entry.getValue());
                }
            }

            this.getView().invokeOperation(this.getPageCache().get("opkey"), option);
            this.getPageCache().remove(this.getPageCache().get("opkey"));
            this.getPageCache().remove(PAGE_CACHE_KEY_BEAN_AGAIN);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        // Only the modal opened by showCustomConfirmForm uses this action id.
        if (StringUtils.equals(OfferApprovalBillEdit.KEY_INTERACTIONHANDLER, callBackEvent.getActionId())) {
            this.doOpAgain(callBackEvent);
        }
    }

    // 选择录用通知书模板后，将模板内容加载到富文本
    public void afterF7Select(final AfterF7SelectEvent evt) {
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        // 仅模板变化
        if (key.contains("offertemplate")) {
            final DynamicObject offerTemplate = this.getModel().getDataEntity().getDynamicObject(key);
            if (offerTemplate != null) {
                final DynamicObject defalutTempDy = IOfferTemplateDomainService.getInstance()
                        .load(offerTemplate.getLong("id"));
                final RichTextEditor emailRichText = this.getView().getControl("emailoffertext");
                final String emailRichTextString = defalutTempDy.getString("emailtempcontext_tag");
                emailRichText.setText(emailRichTextString);
            }
        }
    }

    /**
     * 嵌入的拟录用定薪子表单
     */
    protected List<String> getEmbedFormKeys() {
        // The single embedded container key is decadjtempflex, which getSkipEmbedFormKeys may list
        // for skipping.
        return Collections.singletonList("decadjtempflex");
    }

    protected List<String> getNotifyFieldKeys() {
        return Arrays.asList("peradminorg", "position", "job", "percompany", "perorg",
                "pemploymenttime");
    }

    protected List<String> getEmbedOperateKeys() {
        return Arrays.asList("save", "submit", "submiteffect");
    }

    /**
     * 参数未启用或无权限时，跳过拟录用定薪子表单
     */
    protected List<String> getSkipEmbedFormKeys() {
        // Because && binds tighter than ||, decadjtempflex is skipped when the parameter is off.
        // It is also skipped when the entry is neither wftask nor mcenter and either the view
        // action or the data-rule check fails. Otherwise the list is empty.
        final List<String> skipKeys = new ArrayList<>();
        if (!this.isDecAdjTempEnabled() || !this.shouldSkipPermCheck()
                && (!this.hasDecAdjTempViewPerm() || !this.hasDecAdjTempDataPerm())) {
            skipKeys.add("decadjtempflex");
        }
        return skipKeys;
    }

    /**
     * 根据position字段填充job、jobseq、jobfamily、jobclass字段
     */
    private void fillJobRelatedFields() {
        // Both values are read before anything is written. job therefore holds the previous job
        // even after the position overwrites that field below.
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        DynamicObject job = (DynamicObject) this.getModel().getValue("job");

        // 当position和job都为空时，清空序列、族、类
        if (HRObjectUtils.isEmpty(position) && HRObjectUtils.isEmpty(job)) {
            // With neither position nor job, the sequence, family, class and the four grade and
            // level fields are all cleared.
            this.getModel().setValue("jobseq", null);
            this.getModel().setValue("jobfamily", null);
            this.getModel().setValue("jobclass", null);
            // 清空职等、职级相关字段
            this.getModel().setValue("jobgradescm", null);
            this.getModel().setValue("ajobgrade", null);
            this.getModel().setValue("joblevelscm", null);
            this.getModel().setValue("ajoblevel", null);

            // 刷新UI，确保清空生效
            for (String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                this.getView().updateView(field);
            }
        } else {
            // position或job有值时，从岗位主数据或职务主数据中填充字段
            DynamicObject jobData = null;
            DynamicObject posData = null;

            // 如果position不为空，从岗位读取职务ID
            if (!HRObjectUtils.isEmpty(position)) {
                // The hbpm_positionhrf7 record supplies the position's job. When present, that job
                // overwrites the job field and its hbjm_jobhr record feeds the fields below. A
                // position without a job leaves the job field untouched.
                posData = BusinessDataServiceHelper.loadSingle(position.getLong("id"), "hbpm_positionhrf7");
                if (posData != null) {
                    DynamicObject posJob = posData.getDynamicObject("job");
                    if (posJob != null) {
                        // 设置职务ID到job字段
                        this.getModel().setValue("job", posJob.getLong("id"));
                        // 根据职务ID获取对应的职务数据，用于继续填充序列、族、类等信息
                        jobData = BusinessDataServiceHelper.loadSingle(posJob.getLong("id"), "hbjm_jobhr");
                    }
                }
            }

            // 如果jobData还未加载，再从job字段加载
            if (jobData == null && !HRObjectUtils.isEmpty(job)) {
                // Falls back to the job read at the start, used when no position is set or the
                // position has no job.
                jobData = BusinessDataServiceHelper.loadSingle(job.getLong("id"), "hbjm_jobhr");
            }

            if (jobData != null) {
                // 从职务中填充jobseq、jobfamily、jobclass
                this.getModel().setValue("jobseq", jobData.getDynamicObject("jobseq"));
                this.getModel().setValue("jobfamily", jobData.getDynamicObject("jobfamily"));
                this.getModel().setValue("jobclass", jobData.getDynamicObject("jobclass"));
            } else {
                // 如果都没有，则清空这些字段
                this.getModel().setValue("jobseq", null);
                this.getModel().setValue("jobfamily", null);
                this.getModel().setValue("jobclass", null);
            }

            // 填充职等、职级相关字段（优先从岗位取，为空时回退到职务）
            DynamicObject gradeSource = posData != null ? posData : jobData;
            // The position record is the grade source whenever it loaded, even if its own grade
            // fields are empty; the job record is used only without one. E.g. a position P with
            // job J takes its grades from P and its sequence, family and class from J.
            this.fillGradeLevelFields(gradeSource);

            // 刷新所有相关字段的UI显示
            for (String field : OfferApprovalBillEdit.JOB_RELATED_FIELDS) {
                this.getView().updateView(field);
            }
        }
    }

    /**
     * 填充职等、职级相关字段。全部从岗位/职务的同名字段直接取值。
     *
     * @param gradeSource 来源单据（岗位 hbpm_positionhrf7 或职务 hbjm_jobhr）
     */
    private void fillGradeLevelFields(DynamicObject gradeSource) {
        // Without a source, all four grade and level fields are cleared.
        if (gradeSource == null) {
            this.getModel().setValue("jobgradescm", null);
            this.getModel().setValue("ajobgrade", null);
            this.getModel().setValue("joblevelscm", null);
            this.getModel().setValue("ajoblevel", null);
            return;
        }

        // 支持的职等标准 jobgradescm
        this.getModel().setValue("jobgradescm", gradeSource.get("jobgradescm_id"));

        // 当前职等 ajobgrade：最高、最低职等相同时才带出
        DynamicObject highGrade = gradeSource.getDynamicObject("highjobgrade");
        // A current grade is filled only when the range is a single record. High id 5 and low id 5
        // give 5, while high 5 with low 7, or either end missing, give null. Levels follow the
        // same rule below.
        DynamicObject lowGrade = gradeSource.getDynamicObject("lowjobgrade");
        if (isSameBasedata(highGrade, lowGrade)) {
            this.getModel().setValue("ajobgrade", highGrade.get("id"));
        } else {
            this.getModel().setValue("ajobgrade", null);
        }

        // 支持的职级标准 joblevelscm
        this.getModel().setValue("joblevelscm", gradeSource.get("joblevelscm_id"));

        // 当前职级 ajoblevel：最高、最低职级相同时才带出
        DynamicObject highLevel = gradeSource.getDynamicObject("highjoblevel");
        DynamicObject lowLevel = gradeSource.getDynamicObject("lowjoblevel");
        if (isSameBasedata(highLevel, lowLevel)) {
            this.getModel().setValue("ajoblevel", highLevel.get("id"));
        } else {
            this.getModel().setValue("ajoblevel", null);
        }

        // 刷新UI
        this.getView().updateView("jobgradescm");
        this.getView().updateView("ajobgrade");
        this.getView().updateView("joblevelscm");
        this.getView().updateView("ajoblevel");
    }

    /**
     * 判断两个基础资料对象是否是同一条记录。
     *
     * @param first 基础资料对象1
     * @param second 基础资料对象2
     * @return true-相同，false-不同或为空
     */
    private boolean isSameBasedata(DynamicObject first, DynamicObject second) {
        // Null on either side counts as different, so a one-sided range never fills a current
        // grade or level.
        if (first == null || second == null) {
            return false;
        }
        // getLong returns primitive ids that are boxed to Long, so Objects.equals compares their
        // values.
        return Objects.equals(first.getLong("id"), second.getLong("id"));
    }

    /**
     * 根据当前状态更新岗位/职务的可编辑状态
     * - 部门为空时，岗位不可编辑
     * - 岗位非空时，职务不可编辑
     */
    private void updatePositionJobEditableState() {
        // Each enable flag goes both to the view and, through the client proxy, to the field
        // property. Position is editable only with a department. Job is editable only while
        // position is empty, because fillJobRelatedFields sets job from the position.
        final IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);

        // 部门为空时，岗位不可编辑
        DynamicObject dept = (DynamicObject) this.getModel().getValue("peradminorg");
        boolean hasDept = !HRObjectUtils.isEmpty(dept);
        LOG.info("updatePositionJobEditableState: hasDept={}", hasDept);
        this.getView().setEnable(hasDept, "position");
        proxy.setFieldProperty("position", "enable", hasDept);

        // 岗位非空时，职务不可编辑
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        boolean positionEmpty = HRObjectUtils.isEmpty(position);
        LOG.info("updatePositionJobEditableState: positionEmpty={}", positionEmpty);
        this.getView().setEnable(positionEmpty, "job");
        proxy.setFieldProperty("job", "enable", positionEmpty);
    }

    // 展示交互弹出的自定义页面
    private void showCustomConfirmForm(final IFormView view, final OperationResult result,
                                       final String opKey, final OperateOption operateOption) {
        // The form id and its parameters come from the operation's interaction context. Closing
        // the modal returns through closedCallBack under KEY_INTERACTIONHANDLER.
        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(result.getInteractionContext().getCustShowFormId());
        showParameter.getCustomParams().putAll(result.getInteractionContext().getCustShowParameter());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, OfferApprovalBillEdit.KEY_INTERACTIONHANDLER));
        // 缓存操作信息，交互确认后再次执行操作时使用
        final CloseCallBackBean closeCallBackBean = new CloseCallBackBean(opKey, operateOption.getVariables(), result.getSponsor());
        // The bean holds the operation key, the validate-only option variables (onlyvalidate
        // included) and the interaction sponsor; doOpAgain later overrides onlyvalidate.
        this.getPageCache().put(OfferApprovalBillEdit.PAGE_CACHE_KEY_BEAN, SerializationUtils.toJsonString(closeCallBackBean));
        view.showForm(showParameter);
    }

    // 带入交互结果，回到操作，让再次走一遍操作
    private void doOpAgain(final ClosedCallBackEvent callBackEvent) {
        // The bean is removed before the return-data check. Closing the modal without a result
        // therefore abandons the operation and leaves no stale bean.
        final String beanJson = this.getPageCache().get(OfferApprovalBillEdit.PAGE_CACHE_KEY_BEAN);
        this.getPageCache().remove(OfferApprovalBillEdit.PAGE_CACHE_KEY_BEAN);
        if (callBackEvent.getReturnData() == null) {
            return;
        }
        if (StringUtils.isNotEmpty(beanJson)) {
            final CloseCallBackBean bean = SerializationUtils.fromJsonString(beanJson, CloseCallBackBean.class);
            final String operationKey = bean.getOperationKey();
            final String sponsor = bean.getSponsor();
            final Map<String, String> operateOption = bean.getOperateOption();
            final OperateOption option = OperateOption.create();
            if (operateOption != null) {
                for (final Map.Entry<String, String> entry : operateOption.entrySet()) {
                    option.setVariableValue(entry.getKey(), entry.getValue());
                }
            }
            // The re-run carries the confirmation for the sponsor and turns validate-only off. It
            // also sets the flag that makes beforeDoOperation skip its own validate-only save.
            option.setVariableValue("interactionconfirmresult", this.getInteractionConfirmResult(sponsor));
            option.setVariableValue("onlyvalidate", String.valueOf(false));
            option.setVariableValue(OfferApprovalBillEdit.AGAIN_DO_AFTER_ONLY_VALIDATE, String.valueOf(true));
            this.getView().invokeOperation(operationKey, option);
            // Saved after the re-run is invoked. If that re-run stops at the resend confirmation,
            // confirmCallBack can invoke the operation again with this same option.
            this.getPageCache().put(OfferApprovalBillEdit.PAGE_CACHE_KEY_BEAN_AGAIN, SerializationUtils.toJsonString(option.getVariables()));
        }
    }

    /**
     * JSON-serialized holder of an operation that awaits interaction confirmation;
     * showCustomConfirmForm writes it and doOpAgain reads it back.
     */
    private static class CloseCallBackBean implements Serializable {

        private static final long serialVersionUID = 3066988301643003784L;
        // 操作key
        String operationKey;

        // 操作参数
        Map<String, String> operateOption;

        // 交互发起方
        String sponsor;

        /**
         * The no-argument constructor and setters give the JSON deserialization in doOpAgain a way
         * to rebuild the bean.
         */
        public CloseCallBackBean(){

        }

        public CloseCallBackBean(String operationKey, Map<String, String> operateOption, String sponsor) {
            this.operationKey = operationKey;
            this.operateOption = operateOption;
            this.sponsor = sponsor;
        }

        /**
         * get the operationKey
         *
         * @return the operationKey
         */
        public String getOperationKey() {
            return operationKey;
        }

        /**
         * set the operationKey
         *
         * @param operationKey the operationKey to set
         */
        public void setOperationKey(String operationKey) {
            this.operationKey = operationKey;
        }

        /**
         * get the operateOption
         *
         * @return the operateOption
         */
        public Map<String, String> getOperateOption() {
            return operateOption;
        }

        /**
         * set the operateOption
         *
         * @param operateOption the operateOption to set
         */
        public void setOperateOption(Map<String, String> operateOption) {
            this.operateOption = operateOption;
        }

        /**
         * get the sponsor
         *
         * @return the sponsor
         */
        public String getSponsor() {
            return sponsor;
        }

        /**
         * set the sponsor
         *
         * @param sponsor the sponsor to set
         */
        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

    }

    /**
     * 已发送过录用通知时，弹出确认框
     */
    private void doConfirmSendOffer(BeforeDoOperationEventArgs args) {
        // Looks up the latest notice (islatest "1") for the same application file. When its
        // billstatus is I, J or K, the operation is cancelled and a confirmation naming its billno
        // is shown, answered in confirmCallBack under submitofferConfirm. With no notice, or any
        // other status, the operation continues.
        final long appfileId =  this.getModel().getDataEntity(true).getLong("appfile.id");
        final DynamicObject latestNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno",
                new QFilter[]{new QFilter("appfile", "=", appfileId), new QFilter("islatest", "=", "1")});
        if (!HRObjectUtils.isEmpty(latestNotice) &&
                StringUtil.anyMatchStr(latestNotice.getString("billstatus"),  new String[]{"I", "J", "K"})) {
            args.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString(
                    "已为候选人发送过录用通知（编号：{0}），确认发起录用申请吗？",
                    "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", latestNotice.getString("billno")),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("submitofferConfirm", this));
        }
    }

    private String getInteractionConfirmResult(String sponsor) {
        // Builds the interaction result JSON by concatenation, e.g. sponsor "abc" gives
        // {"results":{"abc":"true"}}.
        return "{\"results\":{\"" + sponsor + "\":\"true\"}}";
    }

}
