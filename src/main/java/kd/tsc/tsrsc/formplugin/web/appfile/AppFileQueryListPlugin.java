/*
 * Drives the recruitment application-file list: it narrows the rows by the user's data-permission
 * rule, opens detail forms from hyperlink columns, and guards list operations such as new offer,
 * new notice, send notice, invalidate notice, new induction, init employee and cancel employee.
 * Most guarded operations follow one pattern: beforeDoOperation runs the operation in
 * validate-only mode, cancels the event and shows a confirm dialog; confirmCallBack or
 * closedCallBack then re-invokes the operation. A page-cache entry keyed by the operation key
 * marks the re-invoked call so its checks are skipped. afterDoOperation opens follow-up forms or
 * refreshes the list once an operation has succeeded.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;
import kd.tsc.tsrsc.business.domain.induction.service.IinductionDomainService;

/**
 * List plugin whose hooks share state only through the page cache ("opkey", the per-operation
 * bypass flag and "selectedRowId") and the view's current row selection.
 */
public final class AppFileQueryListPlugin extends QueryListPlugin {
    private static final String MODIFY_MANAGER = "modify_manager";
    private static final String ADD_BATCH = "addbatch";
    private static final String APPLPOSITION_NAME = "applposition_name";
    /**
     * These three keys are list column field names; billListHyperLinkClick switches on them to
     * open the latest offer, offer notice or induction bill for the clicked row.
     */
    private static final String OFFERAPPLYSTATUS = "tsrsc_offer_billstatus";
    private static final String OFFERLETTERSTATUS = "tsrsc_offernotice_billstatus";
    private static final String INDUCTIONSTATUS = "tsrsc_induction_inductionstatus";
    /**
     * Service singletons are fetched once per plugin instance and reused by every hook.
     */
    private final IAppfileApplicationService appfileApplicationService =
            IAppfileApplicationService.getInstance();
    private final IOfferApplicationService offerApplicationService =
            IOfferApplicationService.getInstance();
    private final IOfferNoticeApplicationService iOfferNoticeApplicationService =
            IOfferNoticeApplicationService.getInstance();
    private IinductionDomainService iiInductionDomainService = IinductionDomainService.getInstance();

    /**
     * 列表查询条件过滤
     * 配置列表过滤条件 设置“排序”条件。
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        // The base filters are built first, so the data-permission rule below is appended to them
        // rather than replacing them.
        super.setFilter(evt);

        // 设置应用数据权限过滤
        long userId = RequestContext.get().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        String entityId = "tsrsc_appfilesocial";
        String permItemId = "47150e89000000ac";
        // Builds the data rule for the tsrsc_appfilesocial entity under the app id the form was
        // opened with; the permission item id is passed through as given.
        QFilter permFilter = HRPermissionServiceHelper
                .getDataRule(userId, appId, entityId, permItemId, new HashMap<>());
        // A null rule adds no filter, so the list then shows whatever the base filters allow.
        if (permFilter != null) {
            evt.getQFilters().add(permFilter);
        }

        // 设置用户列表默认排序，按时间重置排序
        evt.setOrderBy("modifytime desc,createtime desc");

    }


    /**
     * 单据列表超链接添加事件
     * 查看简历详情；查看应聘信息职位详情
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        Object rowIdObj = getFocusRowPkId();
        // Hyperlinks are handled only when the focused row's key is a Long; any other key type
        // leaves the click to the base behaviour.
        if (rowIdObj == null || !(rowIdObj instanceof Long)) {
            return;
        }
        Long currentSelectRowId = (Long) rowIdObj;
        // Shared by the three status columns: it picks the bill for this application file whose
        // islatest flag is "1", so only the newest offer, notice or induction is opened.
        QFilter qFilter = new QFilter("appfile", "=", currentSelectRowId);
        qFilter.and("islatest", "=", "1");
        switch (fieldName) {
            case "name":
                //查看简历详情
                showBaseFormPage(args, "tsrsc_appfilesocial", currentSelectRowId, ShowType.MainNewTabPage);
                break;
            case APPLPOSITION_NAME:
                //查看应聘信息职位详情
                DynamicObject appFile = appfileApplicationService.load(currentSelectRowId);
                if (appFile == null) {
                    return;
                }
                Long positionId = appFile.getLong("applposition.id");
                if (positionId == null) {
                    return;
                }
                showBaseFormPage(args, "tsrsc_jobposition", positionId, ShowType.Modal);
                break;
            case OFFERAPPLYSTATUS:
                // Only the id is selected; a null result means no latest offer exists for this
                // file, so the click is cancelled and the user is told to refresh the page.
                DynamicObject offerDyn = offerApplicationService.loadOne("id", new QFilter[]{qFilter});
                if (offerDyn == null) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请重新刷新页面。",
                            "AppFileQueryListPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                showBaseFormPage(args, "tsrsc_offer", offerDyn.getLong("id"), ShowType.MainNewTabPage);
                break;
            case OFFERLETTERSTATUS:
                DynamicObject offerNoticeDyn = iOfferNoticeApplicationService.loadOne("id", new QFilter[]{qFilter});
                if (offerNoticeDyn == null) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请重新刷新页面。",
                            "AppFileQueryListPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                showBaseFormPage(args, "tsrsc_offernotice", offerNoticeDyn.getLong("id"),
                        ShowType.MainNewTabPage);
                break;
            case INDUCTIONSTATUS:
                DynamicObject inductionDyn = iiInductionDomainService.loadOne("id", new QFilter[]{qFilter});
                if (inductionDyn == null) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请重新刷新页面。",
                            "AppFileQueryListPlugin_1", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                showBaseFormPage(args, "tsrsc_induction", inductionDyn.getLong("id"), ShowType.MainNewTabPage);
                break;
            default:
                //ignore
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // The operation key and the selection are read once and reused by every branch below.
        FormOperate formOperate = (FormOperate) evt.getSource();
        String key = formOperate.getOperateKey();
        ListView listView = (ListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();

        // 操作执行前添加校验,所有生成录用单操作校验有无选中行
        switch (key) {
            // 生成录用单 && 生成录用通知
            case "newoffer":
            case "newnotice":
            case "sendnotice":
            case "answernotice":
                // Offer and notice operations need exactly one selected row; on failure
                // isErrorSelectRow has already cancelled the event and shown a tip.
                if(isErrorSelectRow(evt, selectedRows, listView)){
                    return;
                }
                break;
            case "invalidnotice":
            default:
                break;
        }
        // Stops here if the base class or an earlier check cancelled the event, so no validation
        // call or dialog runs for an operation that will not proceed.
        if (evt.cancel) {
            return;
        }
        final IPageCache pageCache = this.getView().getPageCache();
        //生成录用单操作，二次校验
        if ("newoffer".equals(key) && HRStringUtils.isEmpty(getPageCache().get(key))) {
            // Stores the current key so confirmCallBack and executeOp know which operation to
            // re-invoke after the user confirms.
            pageCache.put("opkey", key);
            // Relies on the single-row check above, so index 0 is the only selected application
            // file.
            Object appfileId = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject appFile = IAppfileApplicationService.getInstance().load(appfileId);
            long orgId = appFile.getLong("org.id");
            Object salaryParam = AppConfigUtil.getTsrscAppParam("salary", orgId);
            String salaryStr = salaryParam != null ? String.valueOf(salaryParam) : null;
            // The salary parameter is read for the file's org; "0" or "true" in any letter case
            // enables it (for example "TRUE" enables, "1" or a null parameter does not), and only
            // then are the two permission checks below required.
            final boolean salaryEnabled = "0".equals(salaryStr) || Boolean.TRUE.toString().equalsIgnoreCase(salaryStr);
            if (salaryEnabled) {
                final String appId = this.getView().getFormShowParameter().getAppId();
                long userId = RequestContext.get().getCurrUserId();
                // The user needs both permission items on hcdm_decadjtemp_offer; the error text
                // for this first check names the query right, and the one for the second check
                // names the add right.
                boolean hasPerm = PermissionServiceHelper.checkPermission(userId, appId, "hcdm_decadjtemp_offer", "47150e89000000ac");
                if (!hasPerm) {
                    evt.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“查询“权限，请联系管理员。",
                            "OfferApprovalBillEdit_5", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                boolean hasNewPerm = PermissionServiceHelper.checkPermission(userId, appId, "hcdm_decadjtemp_offer", "47156aff000000ac");
                if (!hasNewPerm) {
                    evt.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“招聘录用定薪”的“新增”权限，请联系管理员。",
                            "OfferApprovalBillEdit_6", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
            }
            // Runs the same operation locally on the loaded file with onlyvalidate set, so its
            // validators report problems before the list operation itself proceeds.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{appFile}, operateOption);
            if (!operationResult.isSuccess()) {
                evt.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                // 不能重复发起
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                        new QFilter("appfile", "=", appfileId),
                        new QFilter("islatest", "=", "1")
                });
                // When the latest offer notice has status I, J or K, the operation is cancelled
                // and a confirm dialog quoting that notice's bill number is shown; pressing OK
                // re-invokes it through the newofferConfirm callback.
                if (!HRObjectUtils.isEmpty(offerNotice) && StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[]{"I", "J", "K"})) {
                    evt.setCancel(true);
                    this.getView().showConfirm(ResManager.loadKDString("已为候选人发送过录用通知（编号：{0}），确认发起录用申请吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[]{offerNotice.getString("billno")}),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("newofferConfirm", this));
                }
            }
        }
        //生成录用通知操作，二次校验
        if ("newnotice".equals(key) && HRStringUtils.isEmpty(getPageCache().get(key))) {
            pageCache.put("opkey", key);
            Object appfileId = selectedRows.get(0).getPrimaryKeyValue();
            // Same single-row and validate-only pattern as the new-offer branch, minus the salary
            // permission checks.
            DynamicObject appFile = IAppfileApplicationService.getInstance().load(appfileId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{appFile}, operateOption);
            if (!operationResult.isSuccess()) {
                evt.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                // Both the latest offer and the latest offer notice are read, because the prompts
                // below depend on each of them.
                DynamicObject offer = IOfferApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                        new QFilter("appfile", "=", appfileId),
                        new QFilter("islatest", "=", "1")
                });
                // 不能重复发起
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                        new QFilter("appfile", "=", appfileId),
                        new QFilter("islatest", "=", "1")
                });
                OperateOption option = formOperate.getOption();
                String isOfferNoPass = option.getVariableValue("isOfferNoPass", "");
                // When the latest offer has status E, the user is asked first. The isOfferNoPass
                // option is empty on the first pass, and confirmCallBack re-invokes with it set to
                // "true" so this prompt is not shown again.
                if (!HRObjectUtils.isEmpty(offer) && HRStringUtils.isEmpty(isOfferNoPass) && StringUtil.anyMatchStr(offer.getString("billstatus"), new String[]{"E"})) {
                    evt.setCancel(true);
                    // The trailing "true" is the dialog's custom value; confirmCallBack reads it
                    // back to choose the isOfferNoPass re-invocation instead of executeOp.
                    this.getView().showConfirm(ResManager.loadKDString("候选人录用审批未通过（编号：{0}），确认新增录用通知吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[]{offer.getString("billno")}),
                            null,
                            MessageBoxOptions.OKCancel, null,
                            new ConfirmCallBackListener("newNoticeNoPassConfirm", this), null, String.valueOf(Boolean.TRUE));
                    return;
                }
                // Only checked when the E prompt did not fire: a notice with status I, J or K, or
                // C or H, leads to a confirm dialog whose message warns that the existing notice
                // will become invalid.
                if (!HRObjectUtils.isEmpty(offerNotice)) {
                    if (StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[]{"I", "J", "K"})) {
                        evt.setCancel(true);
                        this.getView().showConfirm(ResManager.loadKDString("已为候选人发送过录用通知（编号：{0}），原有录用通知单将会失效，确认新增并重新编辑吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[]{offerNotice.getString("billno")}),
                                MessageBoxOptions.OKCancel,
                                new ConfirmCallBackListener("newNoticeStatusConfirm", this));
                        return;
                    }
                    if (StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[]{"C", "H"})) {
                        evt.setCancel(true);
                        this.getView().showConfirm(ResManager.loadKDString("已为候选人创建过录用通知（编号：{0}），原有录用通知单将会失效，确认新增并重新编辑吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[]{offerNotice.getString("billno")}),
                                MessageBoxOptions.OKCancel,
                                new ConfirmCallBackListener("newNoticeStatusConfirm", this));
                    }
                }
            }
        }
        //发送录用通知操作，二次校验
        if ("sendnotice".equals(key) && HRStringUtils.isEmpty(getPageCache().get(key))) {
            pageCache.put("opkey", key);
            Object appfileId = selectedRows.get(0).getPrimaryKeyValue();
            // Send-notice uses the same validate-only pass; a re-send prompt appears only when the
            // latest notice has status I.
            DynamicObject appFile = IAppfileApplicationService.getInstance().load(appfileId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{appFile}, operateOption);
            if (!operationResult.isSuccess()) {
                evt.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                        new QFilter("appfile", "=", appfileId),
                        new QFilter("islatest", "=", "1")
                });
                if (!HRObjectUtils.isEmpty(offerNotice) && StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[]{"I"})) {
                    evt.setCancel(true);
                    this.getView().showConfirm(ResManager.loadKDString("已发送过录用通知，确认再次发送吗？", "OfferNoticeBillEdit_2", "tsc-tsrsc-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("sendnoticeConfirm", this));
                }
            }
        }
        //录用通知作废操作，二次校验
        if ("invalidnotice".equals(key) && HRStringUtils.isEmpty(getPageCache().get(key))) {
            // Invalidation has its own guard because it is not in the single-row check at the top;
            // here an empty selection and more than one selected row are refused.
            if (selectedRows.isEmpty() && isErrorSelectRow(evt, selectedRows, listView)) {
                return;
            }
            if (selectedRows.size() > 1) {
                evt.setCancel(true);
                listView.showTipNotification(ResManager.loadKDString("只能选择1条数据执行", "InvalidNotice_0", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
            pageCache.put("opkey", key);
            Object appfileId = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject appFile = IAppfileApplicationService.getInstance().load(appfileId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{appFile}, operateOption);
            if (!operationResult.isSuccess()) {
                evt.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                // After a passing validation the event is always cancelled, so invalidation runs
                // only through the invalidnoticeConfirm callback and executeOp.
                evt.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("确认将录用通知单置为失效吗？", "AppFileQueryListPlugin_Invalid_0", "tsc-tsrsc-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("invalidnoticeConfirm", this));
            }
        }
        //生成入职手续单操作，校验
        if ("newinduction".equals(key)) {
            // The new-induction operation does not use the opkey bypass; it is guarded by two
            // helper operations whose returned message decides the outcome.
            if(isErrorSelectRow(evt,selectedRows, listView)){
                return;
            }
            OperationResult result = this.getView().invokeOperation("newinduction_check");
            // An empty message from newinduction_check counts as success, and any text is shown as
            // the error.
            Boolean success = HRStringUtils.isEmpty(result.getMessage()) ? Boolean.TRUE : Boolean.FALSE;
            if (!success) {
                this.getView().showErrorNotification(result.getMessage());
                evt.setCancel(true);
                return;
            }
            OperateOption operateOption = OperateOption.create();
            // A non-empty message from the confirm check means the user must confirm before the
            // induction form opens, so the default operation is cancelled.
            OperationResult confirmResult = this.getView().invokeOperation("newinduction_confirmcheck", operateOption);
            String confirmMsg = confirmResult.getMessage();
            if (HRStringUtils.isNotEmpty(confirmMsg)) {
                evt.setCancel(true);
                // The row id is cached as text because closedCallBack reads it back after the
                // dialog closes, when the selection may have changed.
                pageCache.put("selectedRowId", selectedRows.get(0).getPrimaryKeyValue().toString());
                Map<String, Object> paramMap = new HashMap<>();
                // The message may carry two prompts separated by CRLF: "A\r\nB" shows A now and
                // puts B into waittips, which closedCallBack shows as a second dialog.
                String[] splitArr = confirmMsg.split("\r\n");
                paramMap.put("prompttext", splitArr[0]);
                if (splitArr.length > 1) {
                    paramMap.put("waittips", splitArr[1]);
                }
                // The action id newinduction_action routes the dialog's result to closedCallBack.
                CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", paramMap, this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action", null, new FormShowParameter());
            }
        }
        // Init-employee runs on the latest induction bill of the selected file, not on the file
        // itself.
        if (StringUtil.anyMatchStr(key, new String[]{"initemp"})) {
            if(isErrorSelectRow(evt,selectedRows, listView)){
                return;
            }
            Object appFileId = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject latestInductionObj = getLatestInductionObj(appFileId);
            if (HRObjectUtils.isEmpty(latestInductionObj)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("入职协同单数据不存在。",
                        "AppFileQueryListPlugin_4", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            operateOption.setVariableValue("onlyvalidate", "true");
            // The first call only validates; any message cancels the list operation and is shown
            // as an error.
            OperationResult confirmResult =
                    OperationServiceHelper.executeOperate("initemp", "tsrsc_induction", new DynamicObject[]{latestInductionObj}, operateOption);
            String errorMsg = confirmResult.getMessage();
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            // The same option object is reused with onlyvalidate removed, so the second call
            // performs the operation; the list event is left uncancelled afterwards.
            operateOption.removeVariable("onlyvalidate");
            OperationServiceHelper.executeOperate("initemp", "tsrsc_induction", new DynamicObject[]{latestInductionObj}, operateOption);
        }
        // Cancel-employee validates first and uses the result's custom data to choose between a
        // plain error, a confirm dialog and a form asking for cancellation details.
        if(StringUtil.anyMatchStr(key, new String[]{"cancleemp"})) {
            if(isErrorSelectRow(evt,selectedRows, listView)){
                return;
            }
            Object appFileId = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject latestInductionObj = getLatestInductionObj(appFileId);
            if (HRObjectUtils.isEmpty(latestInductionObj)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("入职协同单数据不存在。",
                        "AppFileQueryListPlugin_4", "tsc-tsrsc-formplugin", new Object[0]));
                return;
            }
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            operateOption.setVariableValue("onlyvalidate", "true");
            OperationResult confirmResult =
                    OperationServiceHelper.executeOperate("cancleemp", "tsrsc_induction", new DynamicObject[]{latestInductionObj}, operateOption);
            // user_error_msg signals a blocking or confirmable problem, and user_confirm_flag says
            // which follow-up dialog is needed.
            Map<String, String> customData = confirmResult.getCustomData();
            if (HRStringUtils.isNotEmpty(customData.get("user_error_msg"))) {
                evt.setCancel(true);
                // 无确认标识时直接提示错误
                if (HRStringUtils.isEmpty(customData.get("user_confirm_flag"))) {
                    this.getView().showErrorNotification(customData.get("user_error_msg"));
                    return;
                }
                // 需要二次确认
                if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}).equals(customData.get("user_confirm_flag"))) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("prompttext", customData.get("user_error_msg"));
                    CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", paramMap, this, OperationStatus.VIEW, ShowType.Modal,
                            StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}), null, new FormShowParameter());
                    return;
                }
                // 需要填写取消入职信息
                if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}).equals(customData.get("user_confirm_flag"))) {
                    CommonBusniessUtil.commShowForm("tsrsc_cancleemp", new HashMap<>(), this, OperationStatus.ADDNEW, ShowType.Modal,
                            StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}), null, new FormShowParameter());
                }
            }
        }
    }

    /**
     * Returns true after cancelling the event and showing a tip when the selection is empty or has
     * more than one row; callers return immediately on true.
     */
    private static Boolean isErrorSelectRow(BeforeDoOperationEventArgs evt, ListSelectedRowCollection selectedRows, ListView listView) {
        if(selectedRows.isEmpty()) {
            evt.setCancel(true);
            listView.showTipNotification(ResManager.loadKDString("至少选择1条数据执行",
                    "AppFileQueryListPlugin_2", "tsc-tsrsc-formplugin", new Object[0]));
            return true;
        }
        if(selectedRows.size() > 1) {
            evt.setCancel(true);
            listView.showTipNotification(ResManager.loadKDString("只能选择1条数据执行", "AppFileQueryListPlugin_0",
                    "tsc-tsrsc-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty id; otherwise queryOne returns the induction bill for this file
     * whose islatest flag is '1'.
     */
    private DynamicObject getLatestInductionObj(Object appFileId) {
        if (HRObjectUtils.isEmpty(appFileId)) {
            return null;
        }
        return new CommonDomain("tsrsc_induction").queryOne("",
                new QFilter[]{new QFilter("appfile", "=", appFileId),
                        new QFilter("islatest", "=", '1')});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Follow-up actions run only after a successful operation; a null or failed result leaves
        // the list as it is.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case MODIFY_MANAGER:
                // 批量修改人员
                showModifyPage("tsrsc_modifymanager");
                break;
            case "newoffer":
                //生成录用单
                IOfferApplicationService.getInstance().openHirePage(this, operateKey, args);
                break;
            case "newnotice":
                //生成录用通知
                IOfferNoticeApplicationService.getInstance().openHirePage(this, operateKey, args);
                break;
            //删除录用单和录用通知
            case "deletenotice":
            // Delete operations share one branch that only refreshes the list so removed bills
            // disappear from the status columns.
            case "deleteoffer":
            case "deleteinduction":
                this.getView().invokeOperation("refresh");
                break;
            //录用通知作废
            case "invalidnotice":
                this.getView().invokeOperation("refresh");
                break;
            case ADD_BATCH:
                // 跳转批量新建
                showModifyPage("tsrsc_appfilebatch");
                break;
            //跳转新增入职
            case "newinduction":
                // The new induction bill opens in add mode in a new tab, with the first selected
                // file id passed as appfileId.
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("appfileId", getSelectedRows().get(0).getPrimaryKeyValue());
                CommonBusniessUtil.commShowForm("tsrsc_induction", paramMap, this, OperationStatus.ADDNEW, ShowType.MainNewTabPage, new BillShowParameter());
                break;
            // 处理已发送录用通知的答复
            case "answernotice":
                // The reply form opens only when the file's latest notice is in status I;
                // otherwise the operation ends with no dialog.
                Object appfileId = this.getSelectedRows().get(0).getPrimaryKeyValue();
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{
                        new QFilter("appfile", "=", appfileId),
                        new QFilter("islatest", "=", "1"),
                        new QFilter("billstatus", "=", "I")
                });
                if (!HRObjectUtils.isEmpty(offerNotice)) {
                    IOfferNoticeApplicationService.getInstance().handleOpenAnswerNotice(this, Long.parseLong(appfileId.toString()), offerNotice.getLong("id"));
                }
                break;
            default:
                //ignore
                break;
        }
    }

    /**
     * Opens tsrsc_offerreply as a modal form with no parameters.
     */
    private void handleOpenAnswerNotice() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("tsrsc_offerreply");
        this.getView().showForm(showParameter);
    }

    /**
     * Opens a batch form as a modal over the list; closing it returns through closedCallBack with
     * a non-empty action id, which refreshes the list.
     */
    private void showModifyPage(String formId) {
        IListView listView = (IListView) this.getView();
        FormShowParameter showParameter = new FormShowParameter();
        List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
        //当选中行中的人员属于同一组织的时候，带入该组织
        if (selectedMainOrgIds != null && selectedMainOrgIds.size() == 1) {
            showParameter.setCustomParam("SELECT_ORG_ID", selectedMainOrgIds.get(0).toString());
        }
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "tsrsc_modifymanager"));
        listView.showForm(showParameter);
    }

    /**
     * Cancels the default hyperlink handling so that only this form, opened read-only, appears.
     */
    private void showBaseFormPage(HyperLinkClickArgs args, String entityNumber, Object pkid, ShowType showType) {
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setPkId(pkid);
        showParameter.setFormId(entityNumber);
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setStatus(OperationStatus.VIEW);
        listView.showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        Object returnData = closedCallBackEvent.getReturnData();
        ListView listView = (ListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Defaults to 0L when nothing is selected, so the cancel-employee handlers still receive
        // an id to look up.
        Object appFileId = 0L;
        if (HRCollUtil.isNotEmpty(selectedRows)) {
            appFileId = selectedRows.get(0).getPrimaryKeyValue();
        }
        // Any dialog that closes with an action id refreshes the list before its own result is
        // handled.
        if (!HRStringUtils.isEmpty(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
        if ("newinduction_action".equals(actionId) && returnData != null) {
            // The second-confirm form returns a Base64-serialized map whose clickKey holds the
            // button the user pressed.
            Map<String, Object> returnMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(returnData.toString());
            Object clickKeyObj = returnMap.get("clickKey");
            // A pending waittips is moved into prompttext and cleared, and the dialog is reopened
            // under the same action id, so the two-step prompt ends after the second dialog.
            if (returnMap.get("waittips") != null) {
                returnMap.put("prompttext", returnMap.get("waittips"));
                returnMap.put("waittips", null);
                CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", returnMap, this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action", null, new FormShowParameter());
            } else if (clickKeyObj != null && "ok".equalsIgnoreCase(clickKeyObj.toString())) {
                // OK on the last dialog opens the new induction bill for the file id cached in
                // beforeDoOperation; a missing cache entry opens nothing.
                String appFileIdStr = this.getView().getPageCache().get("selectedRowId");
                if (HRStringUtils.isNotEmpty(appFileIdStr)) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("appfileId", Long.parseLong(appFileIdStr));
                    CommonBusniessUtil.commShowForm("tsrsc_induction", paramMap, this, OperationStatus.ADDNEW, ShowType.MainNewTabPage, new BillShowParameter());
                }
            }
        }
        // Both calls run on every close, but each acts only when the action id matches its suffix;
        // only the details form passes its raw return data as terminateMsg.
        handleCancleEmpCallback(actionId, returnData, "1", appFileId, null);
        handleCancleEmpCallback(actionId, returnData, "2", appFileId, returnData != null ? returnData.toString() : null);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result continues; any other answer leaves the operation cancelled.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            //新增录用通知，录用审批状态未通过（不通过）
            if (HRStringUtils.equals("newNoticeNoPassConfirm", messageBoxClosedEvent.getCallBackId())) {
                // The custom value "true" comes from the no-pass prompt; the re-invocation then
                // carries isOfferNoPass, so that prompt is skipped while the notice checks still
                // run.
                String customValue = messageBoxClosedEvent.getCustomVaule();
                if (Boolean.TRUE.toString().equals(customValue)) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("isOfferNoPass", Boolean.TRUE.toString());
                    this.getView().invokeOperation(getPageCache().get("opkey"), option);
                } else {
                    executeOp();
                }
            }
            // 新增录用通知（状态非未生成、不通过）、录用申请发起、录用通知发送
            if (StringUtil.anyMatchStr(messageBoxClosedEvent.getCallBackId(), new String[]{"newNoticeStatusConfirm", "sendnoticeConfirm", "newofferConfirm"})) {
                // These callbacks all re-invoke the stored operation with its checks bypassed.
                executeOp();
            }
            //录用通知作废
            if ("invalidnoticeConfirm".equals(messageBoxClosedEvent.getCallBackId())) {
                executeOp();
            }
        }
    }

    /**
     * 执行操作
     */
    private void executeOp() {
        // Sets the bypass flag under the stored key, for example "newnotice" → "true", re-invokes
        // that operation so beforeDoOperation skips its checks, then removes the flag so the next
        // manual run is checked again.
        getPageCache().put(getPageCache().get("opkey"), "true");
        this.getView().invokeOperation(getPageCache().get("opkey"));
        getPageCache().remove(getPageCache().get("opkey"));
    }

    private void handleCancleEmpCallback(String actionId, Object returnData, String suffix, Object appFileId, String terminateMsg) {
        // Handles only the dialog opened for this suffix, and only when it returned data and the
        // user pressed OK.
        if (StringUtil.appendStr(new String[]{"CancleEmpValidator", suffix}).equals(actionId) && returnData != null) {
            Map<String, Object> returnMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(returnData.toString());
            Object clickKeyObj = returnMap.get("clickKey");
            if (clickKeyObj != null && "ok".equalsIgnoreCase(clickKeyObj.toString())) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ishasright", String.valueOf(true));
                // Only the cancellation-details form supplies terminateMsg; the plain confirm
                // dialog runs the operation without it.
                if (terminateMsg != null) {
                    operateOption.setVariableValue("terminateMsg", terminateMsg);
                }
                // The latest induction bill is looked up again at close time; if it no longer
                // exists, an error is shown and the operation is not run.
                DynamicObject latestInductionObj = getLatestInductionObj(appFileId);
                if (HRObjectUtils.isEmpty(latestInductionObj)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("入职协同单数据不存在。",
                            "AppFileQueryListPlugin_4", "tsc-tsrsc-formplugin", new Object[0]));
                    return;
                }
                OperationResult result =
                        OperationServiceHelper.executeOperate("cancleemp", "tsrsc_induction", new DynamicObject[]{latestInductionObj}, operateOption);
                // The list is refreshed after the real cancel-employee run whether or not the
                // success tip is shown.
                if (result.isSuccess() || CollectionUtils.isEmpty(result.getValidateResult().getValidateErrors())) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("取消入职成功。",
                            "AppFileQueryListPlugin_3", "tsc-tsrsc-formplugin", new Object[0]));
                }
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
