/*
 * Drives the edit form of an induction request bill. Before opening, it titles the form from the
 * linked applicant file. A new bill is pre-filled through configured field mappings from the
 * applicant file and from that applicant's newest qualifying offer, and organisation and job
 * fields are kept in step as the user edits them. Save and submit operations run two server checks
 * first; a confirm message cancels the operation and opens a second-confirmation modal, whose
 * closed callback sets the page-cache flag "no_need_check" and re-invokes the operation so the
 * next pass skips the checks. The cancel-employment operation is run validate-only first, then
 * routed through one of two modals whose callbacks run it for real.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.fieldmap.FieldMappingDomainService;
import kd.tsc.tsrbd.business.infrastructure.client.org.service.IBizOrgUnitService;
import kd.tsc.tsrbd.common.enums.FieldSceneEnum;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.Lists;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.IInductionApplicationService;
import kd.tsc.tsrsc.business.domain.appfile.service.IAppfileDomainService;
import kd.tsc.tsrsc.business.domain.induction.service.IinductionDomainService;
import kd.tsc.tsrsc.business.domain.offer.service.IOfferDomainService;
import kd.tsc.tsrsc.common.constants.induction.InductionConstants;
import kd.tsc.tsrsc.common.emnus.InductionStatusEnum;

/**
 * 入职协同申请单表单插件
 */
public final class InductionFormPlugin extends HRDataBaseEdit implements HRBaseConstants, InductionConstants {

    /**
     * Written to only when no mapping configuration is found for the induction scene.
     */
    private static final Log LOG = LogFactory.getLog(InductionFormPlugin.class);

    /**
     * Two cases decide the caption: with "appfileId" in the custom params (a new bill) the name is
     * read from the applicant file; without it the show parameter is cast to BillShowParameter and
     * the name is read through the stored bill's appfile reference.
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The same custom-param key is read again by afterCreateNewData and beforeDoOperation.
        Object appFileId = customParams.get("appfileId");
        if (!HRObjectUtils.isEmpty(appFileId)) {
            DynamicObject appFileObj = IAppfileApplicationService.getInstance().queryOne("name", appFileId);
            formShowParameter.setCaption(ResManager.loadKDString("\u5165\u804c\u534f\u540c\u7533\u8bf7\u5355-{0}", "InductionFormPlugin_1", "tsc-tsrsc-formplugin",
                    appFileObj.getString("name")));
        } else {
            Object inductionId = ((BillShowParameter) formShowParameter).getPkId();
            // A single primary key is passed to an "in" filter, so at most the bill being opened
            // matches.
            DynamicObject inductionObj = IinductionDomainService.getInstance().queryOne("appfile", new QFilter[]{new QFilter("id", "in", inductionId)});
            if (inductionObj != null) {
                formShowParameter.setCaption(ResManager.loadKDString("\u5165\u804c\u534f\u540c\u7533\u8bf7\u5355-{0}", "InductionFormPlugin_1", "tsc-tsrsc-formplugin",
                        inductionObj.getString("appfile.name")));
            }
        }
    }

    /**
     * The order matters: appfile is set first, mappings are loaded once, then applicant values and
     * then offer values are written, so when both mappings target the same field the offer value
     * is the one that remains.
     */
    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object appFileId = customParams.get("appfileId");
        if (HRObjectUtils.isEmpty(appFileId)) {
            // A new bill can only be created from an applicant file context; without the id
            // creation is aborted with an exception.
            throw new KDBizException("appfileId is empty");
        }
        // 申请人
        this.setModelVal("appfile", appFileId);

        // 加载字段映射配置
        Map<String, Map<String, String>> fieldMappingMap = this.loadFieldMappingConfig();

        // 根据配置从申请人带出字段
        this.fillAppFileFieldsByMapping(appFileId, fieldMappingMap);

        // 根据配置从Offer带出字段
        this.fillOfferFieldsByMapping(appFileId, fieldMappingMap);
    }

    /**
     * 加载字段映射配置
     * 返回映射关系：Map<String, Map<String, String>>
     * - 外层Key：源对象ID与目标对象ID拼接（用于区分不同的映射关系）
     * - 内层Map的Key：目标字段编码
     * - 内层Map的Value：源字段编码
     *
     * @return 字段映射配置Map
     */
    private Map<String, Map<String, String>> loadFieldMappingConfig() {
        // 构建查询条件：场景包含"到入职"且启用
        QFilter sceneFilter = new QFilter("scene", "in", Collections.singletonList(FieldSceneEnum.TOINDUCTION.getCombKey()));
        // Only enabled mapping headers are loaded; the entry filter below is applied again in
        // memory.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Entries are also filtered on isenable inside the loop, so only enabled rows reach the
        // result map whatever the query returns.
        QFilter entryEnableFilter = new QFilter("entryentity.isenable", "=", true);

        // 查询字段映射配置
        DynamicObject[] fieldMappings = FieldMappingDomainService.getInstance()
                .loadDynamicObjectArray(new QFilter[]{sceneFilter, enableFilter, entryEnableFilter});

        // An empty map makes both fill methods return early, leaving only appfile set on the new
        // bill.
        if (HRArrayUtils.isEmpty(fieldMappings)) {
            LOG.warn("afterCreateNewData: TOINDUCTION\u573a\u666f\u672a\u914d\u7f6e\u5b57\u6bb5\u6620\u5c04, \u8df3\u8fc7\u6620\u5c04\u8d4b\u503c");
            return new HashMap<>(0);
        }

        // 构建映射关系：Map<sourceObjId + targetObjId, Map<targetField, sourceField>>
        Map<String, Map<String, String>> result = new HashMap<>();

        // When two headers share the same source and target id, the later put replaces the earlier
        // one's mapping entirely.
        for (DynamicObject mapping : fieldMappings) {
            String sourceObjId = mapping.getString("sourceobj.id");
            String targetObjId = mapping.getString("targetobj.id");
            // The fill methods build the lookup key the same way from literal form numbers, so a
            // configuration only applies when its source and target ids equal those strings.
            String mappingKey = StringUtil.appendStr(new String[]{sourceObjId, targetObjId});

            // 过滤启用的字段映射明细
            List<DynamicObject> entries = mapping.getDynamicObjectCollection("entryentity")
                    .stream()
                    .filter(entry -> entry.getBoolean("isenable"))
                    .collect(Collectors.toList());

            // A header with no enabled entries adds no key at all, which the fill methods treat
            // the same as a missing configuration.
            if (!entries.isEmpty()) {
                // 构建目标字段到源字段的映射
                result.put(mappingKey, entries.stream()
                        .collect(Collectors.toMap(
                                entry -> entry.getString("targetfield"),
                                entry -> entry.getString("sourcefield"),
                                (v1, v2) -> v1))); // 如果有重复的目标字段，取第一个
            }
        }

        return result;
    }

    /**
     * 根据配置从申请人带出字段
     *
     * @param appFileId         申请人ID
     * @param fieldMappingMap   字段映射配置
     */
    private void fillAppFileFieldsByMapping(Object appFileId, Map<String, Map<String, String>> fieldMappingMap) {
        // Key for applicant-file to induction mappings, built exactly as in
        // loadFieldMappingConfig.
        String mappingKey = StringUtil.appendStr(new String[]{"tsrsc_appfilesocial", "tsrsc_induction"});
        Map<String, String> fieldMapping = fieldMappingMap.get(mappingKey);
        if (fieldMapping == null || fieldMapping.isEmpty()) {
            return;
        }

        // 构建查询字段列表（使用源字段编码）
        String selectFields = String.join(",", fieldMapping.values());

        // 查询申请人数据
        DynamicObject appFileDyObj = IAppfileDomainService.getInstance().queryOne(selectFields,
                new QFilter[]{new QFilter("id", "=", appFileId)});

        // When no applicant row is found nothing is written and existing model values stay as they
        // are.
        if (!HRObjectUtils.isEmpty(appFileDyObj)) {
            // 遍历字段映射配置，进行赋值
            fieldMapping.forEach((targetField, sourceField) -> {
                // Each value is read by its source field code and written to the target field
                // code, the map's key.
                Object sourceValue = appFileDyObj.get(sourceField);
                this.setModelVal(targetField, sourceValue);
            });
        }
    }

    /**
     * 根据配置从最新的Offer带出字段
     *
     * @param appFileId         申请人ID
     * @param fieldMappingMap   字段映射配置
     */
    private void fillOfferFieldsByMapping(Object appFileId, Map<String, Map<String, String>> fieldMappingMap) {
        // Key for offer to induction mappings; without such a configuration the offer reference is
        // not set either.
        String mappingKey = StringUtil.appendStr(new String[]{"tsrsc_offer", "tsrsc_induction"});
        Map<String, String> fieldMapping = fieldMappingMap.get(mappingKey);
        if (fieldMapping == null || fieldMapping.isEmpty()) {
            return;
        }

        // 构建查询字段列表（使用源字段编码）
        String selectFields = String.join(",", fieldMapping.values());

        // 查询Offer数据
        DynamicObject[] offerDyObjs = IOfferDomainService.getInstance().query(selectFields, new QFilter[]{
                new QFilter("appfile", "=", appFileId),
                new QFilter("billstatus", "in", Lists.newArrayList(new String[]{InductionStatusEnum.AUDITPASS.getValue(), InductionStatusEnum.NOCHECK.getValue()}))
        }, "createtime desc");

        // Offers of this applicant in either of the two listed bill statuses are sorted newest
        // first by createtime, so index 0 is the latest; with none, nothing is written.
        if (HRArrayUtils.isNotEmpty(offerDyObjs)) {
            // The bill's offer reference points to the same offer the mapped values are copied
            // from.
            this.setModelVal("offer", offerDyObjs[0].get("id"));
            // 遍历字段映射配置，进行赋值
            fieldMapping.forEach((targetField, sourceField) -> {
                Object sourceValue = offerDyObjs[0].get(sourceField);
                this.setModelVal(targetField, sourceValue);
            });
        }
    }

    /**
     * Runs on every bind, so the title always reflects the appfile currently on the data entity.
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String appFileName = dataEntity.getString("appfile.name");
        String billTitle = ResManager.loadKDString("{0}\u7684\u5165\u804c\u534f\u540c\u7533\u8bf7\u5355",
                "InductionFormPlugin_0", "tsc-tsrsc-formplugin", appFileName);
        Label label = getControl("billtitle");
        label.setText(billTitle);
    }

    /**
     * Either redirects away from a workflow task page or sets the visibility of the status label
     * and panels.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);

        // 从流程任务打开且单据状态为G时，创建人本人打开则转到新页面并关闭当前页
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        Object pkId = ((BillShowParameter) formShowParameter).getPkId();
        if ("wftask".equals(appId) && pkId != null) {
            DynamicObject induction = IInductionApplicationService.getInstance().load(pkId);
            // The redirect only applies when the stored bill, reloaded by primary key, is in
            // status "G".
            if (induction != null && "G".equals(induction.getString("billstatus"))) {
                DynamicObject creator = induction.getDynamicObject("creator");
                // A missing creator yields 0, so the check below only matches a current user id of
                // 0.
                long creatorId = creator != null ? creator.getLong("id") : 0L;
                long currUserId = RequestContext.get().getCurrUserId();
                if (creatorId == currUserId) {
                    // The creator is sent to tsrsc_offer_emptynew in a new main tab while the
                    // parent view is closed and the close is pushed to it.
                    FormShowParameter param = new FormShowParameter();
                    param.setFormId("tsrsc_offer_emptynew");
                    param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(param);
                    this.getView().getParentView().invokeOperation("close");
                    this.getView().sendFormAction(this.getView().getParentView());
                    // Returning here skips the visibility logic below for a page that is being
                    // closed.
                    return;
                }
            }
        }

        this.inductionStatusLabVisible();
        // 仅从审批页面打开时显示申请材料/入职协同信息
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        // The material and collaboration panels are shown only when the parent form is
        // wf_approvalpage_bac.
        Boolean isVisible = "wf_approvalpage_bac".equals(parentFormId) ? Boolean.TRUE : Boolean.FALSE;
        this.getView().setVisible(isVisible, new String[]{"appfilevectorapflex", "rightflex"});
        // 没有流程实例时隐藏流程面板
        Long processId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(this.getModel().getDataEntity().getString("id"));
        // This second call overrides the first for rightflex: with no process instance (null or 0)
        // it is hidden even on the approval page, and with one, for example id 42, it is shown
        // even when the parent is not the approval page, while appfilevectorapflex stays hidden.
        this.getView().setVisible(processId != null && processId.longValue() != 0L ? Boolean.TRUE : Boolean.FALSE, new String[]{"rightflex"});
    }

    /**
     * 根据入职状态控制状态标签的显示
     */
    private void inductionStatusLabVisible() {
        // All fifteen status labels; exactly one is shown and the rest hidden.
        ArrayList<String> allLabNameList = Lists.newArrayList(new String[]{"statusblue_1",
                "statusred_2",
                "statusred_4",
                "statusdarkgray_5",
                "statusblue_6",
                "statusgreen_7",
                "statusgreen_8",
                "statusdarkgray_a",
                "statusblue_b",
                "statusgreen_c",
                "statusblue_d",
                "statusred_e",
                "statusred_f",
                "statusyellow_g",
                "statusgreen_h"});
        // Maps each induction status value to its label key; fifteen entries fit in the initial
        // capacity.
        Map<String, String> statusLabMap = new HashMap<>(16);
        statusLabMap.put(InductionStatusEnum.INITEMPING.getValue(), "statusblue_1");
        statusLabMap.put(InductionStatusEnum.CANCLEEMP.getValue(), "statusred_2");
        statusLabMap.put(InductionStatusEnum.INITEMPFAIL.getValue(), "statusred_4");
        statusLabMap.put(InductionStatusEnum.LEVELOFFICE.getValue(), "statusdarkgray_5");
        statusLabMap.put(InductionStatusEnum.INITEMPSUC.getValue(), "statusblue_6");
        statusLabMap.put(InductionStatusEnum.BEENEMP.getValue(), "statusgreen_7");
        statusLabMap.put(InductionStatusEnum.BEENREG.getValue(), "statusgreen_8");
        statusLabMap.put(InductionStatusEnum.SAVE.getValue(), "statusdarkgray_a");
        statusLabMap.put(InductionStatusEnum.SUBMIT.getValue(), "statusblue_b");
        statusLabMap.put(InductionStatusEnum.AUDITPASS.getValue(), "statusgreen_c");
        statusLabMap.put(InductionStatusEnum.AUDITING.getValue(), "statusblue_d");
        statusLabMap.put(InductionStatusEnum.AUDITNOTPASS.getValue(), "statusred_e");
        statusLabMap.put(InductionStatusEnum.DISCARD.getValue(), "statusred_f");
        statusLabMap.put(InductionStatusEnum.REJECTTOSUBMIT.getValue(), "statusyellow_g");
        statusLabMap.put(InductionStatusEnum.NOCHECK.getValue(), "statusgreen_h");
        DynamicObject dataEntity = getModel().getDataEntity();
        String inductionStatus = dataEntity.getString("inductionstatus");
        // For a status with no entry the lookup gives null, remove(null) removes nothing, and all
        // fifteen labels end up hidden.
        String visibleLabName = statusLabMap.get(inductionStatus);
        this.getView().setVisible(Boolean.TRUE, new String[]{visibleLabName});
        allLabNameList.remove(visibleLabName);
        // Hiding runs after showing, so the shown label must have been removed from the list first
        // or it would be hidden again.
        this.getView().setVisible(Boolean.FALSE, allLabNameList.toArray(new String[0]));
    }


    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        // Only the first change-set entry is used as the new value.
        Object newValue = args.getChangeSet()[0].getNewValue();
        if (HRStringUtils.equals(key, "peradminorg")) {
            //任职机构变更
            changeWithPeradminorg(newValue);
        }

        // Both job and position edits rederive the job sequence, family and class.
        if (StringUtil.anyMatchStr(key, new String[]{"job", "position"})) {
            //职位或岗位变更时联动职位序列、职位族、职位类
            this.fillJobRelatedFields();
        }

        // 岗位清空时，同步清空job字段
        if (HRStringUtils.equals(key, "position") && HRObjectUtils.isEmpty(newValue)) {
            // This runs after fillJobRelatedFields: when position is cleared but job is still set,
            // the derived fields are filled from job and then job itself is cleared.
            this.getModel().setValue("job", null);
        }

    }

    /**
     * 任职机构变更时带出所属公司和HR业务组织，并清空岗位
     *
     * @param newValue 新的任职机构
     */
    private void changeWithPeradminorg(Object newValue) {
        // Casting null is allowed in Java, so the cast is harmless when the organisation is
        // cleared.
        DynamicObject peadminorgDy = (DynamicObject) newValue;
        if (Objects.nonNull(newValue)) {
            // The company comes from the organisation's belongcompany reference.
            this.setModelVal("percompany", peadminorgDy.getLong("belongcompany.id"));
            // 根据任职机构查询HR业务组织
            long peadminorgId = peadminorgDy.getLong("id");
            // A fixed business type id is passed with the organisation id to look up the HR
            // business unit.
            Long businesstypeId = 1010L;
            DynamicObject hrOrg = IBizOrgUnitService.getInstance().getHrbuFromOrg(peadminorgId, businesstypeId);
            // When no HR unit is found, perorg keeps its previous value rather than being cleared.
            if (!HRObjectUtils.isEmpty(hrOrg)) {
                this.setModelVal("perorg", hrOrg);
            }
        }

        // 置空岗位
        this.getModel().setValue("position", null);
        // Both fields are redrawn so the view matches the model after the programmatic changes.
        getView().updateView("peradminorg");
        getView().updateView("position");
    }

    /**
     * Derives job sequence, family and class, preferring the job field and falling back to the job
     * of the selected position.
     */
    private void fillJobRelatedFields() {
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        DynamicObject job = (DynamicObject) this.getModel().getValue("job");

        // 岗位和职位都为空时，清空所有关联字段
        if (HRObjectUtils.isEmpty(position) && HRObjectUtils.isEmpty(job)) {
            this.getModel().setValue("jobseq", null);
            this.getModel().setValue("jobfamily", null);
            this.getModel().setValue("jobclass", null);
            return;
        }
        DynamicObject jobData = null;
        if (!HRObjectUtils.isEmpty(job)) {
            // 优先使用职位
            jobData = BusinessDataServiceHelper.loadSingle(job.getLong("id"),
                    "hbjm_jobhr",
                    "jobseq,jobfamily,jobclass");
        } else {
            // Reached only with job empty and position set, because the both-empty case returned
            // above.
            DynamicObject posData = BusinessDataServiceHelper.loadSingle(position.getLong("id"),
                    "hbpm_positionhrf7",
                    "job.jobseq,job.jobfamily,job.jobclass");
            if (posData != null) {
                jobData = posData.getDynamicObject("job");
                // The position's job is also written back to the job field, so the form shows the
                // job the derived fields came from.
                this.setModelVal("job", jobData);
            }
        }
        // 从职位带出序列、族、类
        if (jobData != null) {
            this.getModel().setValue("jobseq", jobData.getDynamicObject("jobseq"));
            this.getModel().setValue("jobfamily", jobData.getDynamicObject("jobfamily"));
            this.getModel().setValue("jobclass", jobData.getDynamicObject("jobclass"));
        } else {
            this.getModel().setValue("jobseq", null);
            this.getModel().setValue("jobfamily", null);
            this.getModel().setValue("jobclass", null);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        IPageCache pageCache = this.getView().getPageCache();
        // The flag is set only by closedCallBack after the user confirms, and is cleared on every
        // pass, so it lets exactly one re-invoked operation skip the checks.
        String noNeedCheckStr = pageCache.get("no_need_check");
        if (StringUtil.anyMatchStr(operateKey, new String[]{"save", "submit", "submiteffect"}) && !"true".equals(noNeedCheckStr)) {
            pageCache.put("no_need_check", null);
            // 校验
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            // A new bill carries appfileId in its custom params; an existing bill falls back to
            // its stored appfile id.
            Object appFileId = customParams.get("appfileId") == null ? this.getModel().getDataEntity().getLong("appfile.id") : customParams.get("appfileId");
            // 拥有权限为true
            OperateOption operateOption = OperateOption.create();
            // The current bill's id is passed under ignoreInductionId together with the right
            // flag.
            operateOption.setVariableValue("ignoreInductionId", this.getModel().getDataEntity().getString("id"));
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            OperationResult result = OperationServiceHelper.executeOperate("newinduction_check", "tsrsc_appfilesocial",new Object[]{appFileId}, operateOption);
            // Success is judged only by an empty message; any message text cancels the operation
            // and is shown as an error.
            Boolean success = HRStringUtils.isEmpty(result.getMessage()) ? Boolean.TRUE : Boolean.FALSE;
            if (!success) {
                this.getView().showErrorNotification(result.getMessage());
                args.setCancel(true);
                return;
            }
            OperateOption confirmOption = OperateOption.create();
            confirmOption.setVariableValue("ishasright", String.valueOf(true));
            // A second check whose non-empty message asks for user confirmation instead of failing
            // outright.
            OperationResult confirmResult = OperationServiceHelper.executeOperate("newinduction_confirmcheck", "tsrsc_appfilesocial", new Object[]{appFileId}, confirmOption);
            String confirmMsg = confirmResult.getMessage();
            // The operation is cancelled now and is re-run from closedCallBack once the user
            // confirms.
            if (HRStringUtils.isNotEmpty(confirmMsg)) {
                args.setCancel(true);
                Map<String, Object> paramMap = new HashMap<>();
                // 第一行为提示内容，第二行为后续确认提示
                String[] splitArr = confirmMsg.split("\r\n");
                paramMap.put("prompttext", splitArr[0]);
                if (splitArr.length > 1) {
                    paramMap.put("waittips", splitArr[1]);
                }
                paramMap.put("currentOpKey", operateKey);
                // The key goes both into the modal parameters and into the page cache, so
                // closedCallBack can recover it from either.
                getPageCache().put("currentOpKey", operateKey);
                CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", paramMap, this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action", null, new FormShowParameter());
            }
        } else {
            // Clears a flag that was "true", so the operation re-invoked after confirmation skips
            // the checks only once.
            pageCache.put("no_need_check", null);
        }

        // Cancel-employment is first run with onlyvalidate set, so the validator reports through
        // custom data without doing the work.
        if (StringUtil.anyMatchStr(operateKey, new String[]{"cancleemp"})) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            // 只跑校验，不执行业务
            operateOption.setVariableValue("onlyvalidate", "true");
            OperationResult confirmResult = OperationServiceHelper.executeOperate("cancleemp",
                    "tsrsc_induction",
                    new Long[]{getModel().getDataEntity().getLong("id")},
                    operateOption);
            Map<String, String> customData = confirmResult.getCustomData();
            // Any user_error_msg cancels the click; the confirm flag then picks the follow-up, and
            // a flag value other than the two listed cancels silently.
            if (HRStringUtils.isNotEmpty(customData.get("user_error_msg"))) {
                args.setCancel(true);
                if (HRStringUtils.isEmpty(customData.get("user_confirm_flag"))) {
                    this.getView().showErrorNotification(customData.get("user_error_msg"));
                } else {
                    // The modal action ids equal the flag strings, so handleCancleEmpCallback can
                    // route each close by its suffix.
                    if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}).equals(customData.get("user_confirm_flag")) ) {
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("prompttext", customData.get("user_error_msg"));
                        CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", paramMap, this, OperationStatus.VIEW, ShowType.Modal,
                                StringUtil.appendStr(new String[]{"CancleEmpValidator", "1"}), null, new FormShowParameter());
                    } else if (StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}).equals(customData.get("user_confirm_flag")) ) {
                        // The second case opens tsrsc_cancleemp in ADDNEW status; its return
                        // string becomes the terminate message.
                        CommonBusniessUtil.commShowForm("tsrsc_cancleemp", new HashMap<>(), this, OperationStatus.ADDNEW, ShowType.Modal,
                                StringUtil.appendStr(new String[]{"CancleEmpValidator", "2"}), null, new FormShowParameter());

                    }

                }
            }
        }
    }

    /**
     * 操作后
     *
     * @param args 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        // 按钮【查看简历】事件的处理
        if (StringUtil.anyMatchStr(operateKey, new String[]{"approveviewappfile", "viewappfile"})) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setHasRight(true);
            baseShowParameter.setPkId(this.getModel().getDataEntity().getLong("appfile.id"));
            String wftask = "wftask".equals(this.getView().getFormShowParameter().getAppId()) ? "wftask" : "";
            baseShowParameter.setCustomParam("frominduction", wftask);
            baseShowParameter.setCustomParam("SOURCE", "WF");
            CommonBusniessUtil.commShowForm("tsrsc_appfilesocial", this, OperationStatus.VIEW, ShowType.MainNewTabPage, baseShowParameter);
        }

        // 保存、提交生效
        if (StringUtil.anyMatchStr(operateKey, new String[]{"save", "submiteffect"}) && args.getOperationResult().isSuccess()) {
            // 保存后界面更改为查看态
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // Only save and submiteffect, not submit, mark the show parameter as view status after
            // success.
            formShowParameter.setStatus(OperationStatus.VIEW);
        }

        if (StringUtil.anyMatchStr(operateKey, new String[]{"delete", "save", "submit", "submiteffect", "unsubmit", "discard", "cancleemp"})
                && args.getOperationResult().isSuccess()) {
            // A deleted bill is not refreshed; every other listed successful operation reloads the
            // view.
            if (!"delete".equals(operateKey)) {
                // 刷新界面
                this.getView().invokeOperation("refresh");
            }
        }

        // initemp triggers a refresh whether or not the operation succeeded.
        if (StringUtil.anyMatchStr(operateKey, new String[]{"initemp"})){
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * 关闭回调事件
     *
     * @param closedCallBackEvent 关闭回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        // The modal return value is a Base64 string that is deserialized into a map.
        Object returnData = closedCallBackEvent.getReturnData();
        //二次确认弹窗
        if ("newinduction_action".equals(actionId)) {
            if (returnData != null) {
                // 从返回数据中反序列化获取Map
                Map<String, Object> returnMap = (Map) SerializationUtils.deSerializeFromBase64(returnData.toString());
                // 从Map中获取clickKey的键值
                Object clickKeyObj = returnMap.get("clickKey");
                // When a second line was sent, the same modal reopens with that line as its prompt
                // and waittips cleared, so the user confirms twice; the returned map is passed
                // back as the next modal's parameters.
                if (returnMap.get("waittips") != null){
                    returnMap.put("prompttext", returnMap.get("waittips"));
                    returnMap.put("waittips", null);
                    CommonBusniessUtil.commShowForm("tsrbd_secondconfirm", returnMap, this, OperationStatus.VIEW, ShowType.Modal, "newinduction_action", null, new FormShowParameter());
                }else {
                    // Any answer other than "ok" leaves the flag unset and the cancelled operation
                    // is not re-run.
                    if (clickKeyObj != null && "ok".equalsIgnoreCase(clickKeyObj.toString())) {
                        // 标记无需再次校验，避免重新执行操作时再次弹出二次确认
                        this.getView().getPageCache().put("no_need_check", "true");
                        Object operateKey = returnMap.get("currentOpKey");
                        // Prefers the operation key returned by the modal; otherwise the key
                        // cached in beforeDoOperation is used and then cleared.
                        if (operateKey != null &&  StringUtil.anyMatchStr(operateKey.toString(), new String[]{"save", "submit", "submiteffect"})) {
                            this.getView().invokeOperation(operateKey.toString());
                        } else {
                            String operateKeyName = this.getPageCache().get("currentOpKey") ;
                            this.getView().invokeOperation(operateKeyName);
                            this.getPageCache().put("currentOpKey", null);
                        }
                    }
                }
            }
        }
        //取消入职二次确认
        this.handleCancleEmpCallback(actionId, returnData, "1", null);
        //取消入职弹窗返回终止原因
        this.handleCancleEmpCallback(actionId, returnData, "2", returnData != null ? returnData.toString() : null);
    }

    /**
     * On an "ok" click runs the real cancleemp operation on the current data entity, without
     * onlyvalidate, then refreshes the view.
     */
    private void handleCancleEmpCallback(String actionId, Object returnData, String suffix, String terminateMsg) {
        if (!StringUtil.appendStr(new String[]{"CancleEmpValidator", suffix}).equals(actionId) || returnData == null) {
            return;
        }
        Map<String, Object> returnMap = (Map) SerializationUtils.deSerializeFromBase64(returnData.toString());
        Object clickKeyObj = returnMap.get("clickKey");
        if (clickKeyObj != null && "ok".equalsIgnoreCase(clickKeyObj.toString())) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", String.valueOf(true));
            // Only the suffix "2" path supplies a terminate message; the plain confirmation sends
            // none.
            if (terminateMsg != null) {
                operateOption.setVariableValue("terminateMsg", terminateMsg);
            }
            OperationServiceHelper.executeOperate("cancleemp", "tsrsc_induction", new DynamicObject[]{getModel().getDataEntity()}, operateOption);
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * The listed system-filled fields, such as appfile and the status fields, are marked as not
     * user-changed before the form closes, so their programmatic changes are not treated as user
     * edits.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // 非主动修改字段
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{
                "perorg",
                "isprobation",
                "ajobscmorg",
                "appfile",
                "islatest",
                "manager",
                "inductionstatus",
                "status",
                "auditdate",
                "auditstatus",
                "approvecontent",
                "billstatus"
        });
    }

}
