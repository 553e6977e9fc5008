/*
 * Drives a list of a candidate's attachment details, such as education or work experience, shown
 * inside a resume form. The resume's base data sits in the parent view and the resume form two
 * levels up. Row edits go through modify_donothing, which is cancelled and replaced by a modal
 * edit form; its close callback reloads the grandparent and this list and copies the affected
 * candidate fields into the parent. Deleting rows stamps the resume record, recalculates education
 * or current employer from the remaining rows, saves the candidate and mirrors the result into the
 * parent. Offer, offer-notice and induction flows hide the toolbar buttons and the edit column.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.ICandidateApplicationService;

/**
 * 人才简历-附件明细表单列表插件
 *
 */
public final class CandidateAttCommonListPlugin extends HRDataBaseList {

    /**
     * Operation key of the list's row-edit entry; the operation only serves as a trigger and is
     * always cancelled here.
     */
    private static final String BAR_MODIFY = "modify_donothing";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // 获取当前被操作的对象
        FormOperate formOperate = (FormOperate) evt.getSource();
        // 获取被执行的操作编号
        String key = formOperate.getOperateKey();
        if(key==null){
            return;
        }
        switch (key) {
            // 编辑行项目动作
            case CandidateAttCommonListPlugin.BAR_MODIFY:
                // Cancelled first, so the framework skips the operation even when no valid row is
                // selected below.
                evt.setCancel(true);
                ListView listView = ((ListView) this.getView());
                ListSelectedRow rowInfo = listView.getCurrentSelectedRowInfo();
                if(rowInfo == null){
                    return;
                }
                Object pkValue = rowInfo.getPrimaryKeyValue();
                // Only a Long primary key can be opened; any other key type leaves the list
                // unchanged.
                if(pkValue ==null || !(pkValue instanceof Long)){
                    return;
                }
                Long  pkId = (Long)pkValue;
                this.openModifyPage(listView.getBillFormId(), pkId);
                break;
            default:
                break;
        }
    }

    /**
     * 打开具体的单据编辑页，让用户进行修改
     * @param entryNumber
     * @param pkId
     */
    private void openModifyPage(String entryNumber, long pkId) {
        // The bill form id doubles as the close-callback action id, which closedCallBack uses to
        // pick the candidate fields to refresh and the grandparent control to update.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(entryNumber);
        showParameter.setPkId(pkId);
        // 设置单据展现位置
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置为编辑态
        showParameter.setStatus(OperationStatus.EDIT);
        // 设置回调，如果不需要对应的数据 可以不设置
        showParameter.setCloseCallBack(new CloseCallBack(this, entryNumber));

        // 显示
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Only closes carrying an action id are handled; forms opened by openModifyPage carry
        // their bill form id here.
        if (!HRStringUtils.isEmpty(closedCallBackEvent.getActionId())) {
            if (this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
                // 重新加载简历主对象界面数据
                this.getView().getParentView().getParentView().updateView(closedCallBackEvent.getActionId());
                // 刷新自身界面数据
                this.getView().invokeOperation("refresh");
            }
            String actionId = closedCallBackEvent.getActionId();
            // The candidate id is the primary key of the parent view's entity, not a field of the
            // edited row.
            Long candidateId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
            // Only education and work experience feed candidate fields. For example, closing a
            // tsrsc_caneduexp edit copies graduateschool, major and education from the stored
            // candidate into the parent; other forms only trigger the refreshes and pushes.
            if ("tsrsc_caneduexp".equals(actionId)) {
                //学历
                refreshParentFields(candidateId, "graduateschool", "major", "education");
            } else if ("tsrsc_canprework".equals(actionId)) {
                //工作经验
                refreshParentFields(candidateId, "unitname", "position");
            }
            // Pending actions of both ancestors are sent so their updates reach the client in this
            // response.
            this.getView().sendFormAction(this.getView().getParentView());
            if (this.getView().getParentView() != null&&this.getView().getParentView().getParentView()!=null) {
                this.getView().sendFormAction(this.getView().getParentView().getParentView());
            }
        }

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The flags are read from the grandparent's show parameters; without a grandparent the
        // buttons stay visible.
        if (this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
            String isFromOffer = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffer");
            String isFromOfferNotice = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffernotice");
            String isFromInduction = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("frominduction");
            // 如果是从录用流程进入,则隐藏工具栏按钮
            if (HRStringUtils.isNotEmpty(isFromOffer) || HRStringUtils.isNotEmpty(isFromOfferNotice) || HRStringUtils.isNotEmpty(isFromInduction)) {
                this.getView().setVisible(false, "kdtest_buttonap1", "kdtest_buttonap");
                // Each hidden button is also redrawn so the change shows at once.
                this.getView().updateView("kdtest_buttonap1");
                this.getView().updateView("kdtest_buttonap");
            }
        }
    }

    /**
     * Runs for each cell as the list is packaged, but only the isshow column is formatted. It gets
     * "0" in the offer, offer-notice and induction flows and "1" otherwise, which decides whether
     * the row edit column shows.
     */
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        String isFromOffer = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffer");
        String isFromOfferNotice = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("fromoffernotice");
        String isFromInduction = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParam("frominduction");
        if ("isshow".equals(fieldKey)) {
            // 如果是从录用流程进入,则隐藏修改工具列
            if (HRStringUtils.isNotEmpty(isFromOffer) || HRStringUtils.isNotEmpty(isFromOfferNotice) || HRStringUtils.isNotEmpty(isFromInduction)) {
                evt.setFormatValue("0");
            } else {
                evt.setFormatValue("1");
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 获取被执行的操作编号
        String operateKey = args.getOperateKey();

        // 删除动作，更新父实体对应的字段信息，还原
        if (operateKey.equals("delete") && args.getOperationResult() != null && !args.getOperationResult().getSuccessPkIds().isEmpty()) {
            // The bill form id tells which kind of detail row was deleted and serves as the
            // control key to redraw in the grandparent.
            String billFormId = ((ListView) this.getView()).getBillFormId();
            Long candidateId = this.getView().getParentView().getModel().getDataEntity().getLong("id");

            // 删除动作后，更新人才简历所属基本信息的最后修改人与最后修改时间
            updateAppfileModifier(candidateId);

            //重算并回写候选人数据
            if ("tsrsc_caneduexp".equals(billFormId)) {
                //学历
                recalcEducationFields(candidateId);
            } else if ("tsrsc_canprework".equals(billFormId)) {
                //工作经验
                recalcWorkExpFields(candidateId);
            }

            // The grandparent section is redrawn only after the candidate has been recalculated
            // and saved, so it shows the new values.
            if (this.getView().getParentView() != null && this.getView().getParentView().getParentView() != null) {
                this.getView().getParentView().getParentView().updateView(billFormId);
            }
            this.getView().sendFormAction(this.getView().getParentView());
            if (this.getView().getParentView() != null&&this.getView().getParentView().getParentView()!=null) {
                this.getView().sendFormAction(this.getView().getParentView().getParentView());
            }

        }
    }

    /**
     * Recomputes graduateschool, major and education after an education row is deleted, saves the
     * candidate and copies the saved values into the parent view; a null or zero id does nothing.
     */
    private void recalcEducationFields(Long candidateId) {
        // 按剩余教育经历中的最高学历回写候选人学历相关字段
        if (candidateId == null || candidateId == 0) {
            return;
        }

        ICandidateApplicationService candidateService = ICandidateApplicationService.getInstance();
        // Loads the candidate by id and takes the first result as the record to update.
        DynamicObject candidate = candidateService.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", candidateId)})[0];

        DynamicObject[] remainingEdus = candidateService.getCaneduexpDomainService().loadDynamicObjectArray(
                new QFilter[]{new QFilter("candidate.id", "=", candidateId)});

        // Takes the first remaining row flagged ishighestdegree, in load order; with none flagged,
        // or no rows left, the three fields are cleared.
        DynamicObject highestEdu = null;
        if (remainingEdus != null) {
            for (DynamicObject edu : remainingEdus) {
                if (edu.getBoolean("ishighestdegree")) {
                    highestEdu = edu;
                    break;
                }
            }
        }

        if (highestEdu != null) {
            candidate.set("graduateschool", highestEdu.getDynamicObject("graduateschool"));
            candidate.set("major", highestEdu.get("major"));
            candidate.set("education", highestEdu.getDynamicObject("education"));
        } else {
            // 没有最高学历时，将候选人学历相关字段都刷为空
            candidate.set("graduateschool", null);
            candidate.set("major", null);
            candidate.set("education", null);
        }

        // Saves through the save operation rather than a direct write, passing ishasright and
        // isaddfromappfile as "true" option variables for that operation to read.
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("isaddfromappfile", Boolean.TRUE.toString());
        operationService.localInvokeOperation("save", new DynamicObject[]{candidate}, option);

        // Reloads the candidate from storage so the parent shows what was actually saved.
        refreshParentFields(candidateId, "graduateschool", "major", "education");
    }

    /**
     * Follows the same flow as recalcEducationFields for unitname and position, choosing the row
     * via selectBestWorkExperience; no remaining rows clears both fields.
     */
    private void recalcWorkExpFields(Long candidateId) {
        if (candidateId == null || candidateId == 0) {
            return;
        }

        ICandidateApplicationService candidateService = ICandidateApplicationService.getInstance();
        DynamicObject candidate = candidateService.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", candidateId)})[0];

        DynamicObject[] remainingWorks = candidateService.getCanpreworkDomainService().loadDynamicObjectArray(
                new QFilter[]{new QFilter("candidate.id", "=", candidateId)});

        /*
         * 根据选择方案，填充 unitname（单位名称）和 position（职位）
         * 【案例解析】
         * 案例1：当前待刷新的工作经历集合为空
         * 案例1解法：将候选人的工作单位、职位相关字段刷为空
         * 案例2：当前待刷新的工作经历集合不为空，且无在职状态，选取截止时间日期最新的那个更新候选人工作单位和职位
         * 案例3：当前待刷新的工作经历集合不为空，且有在职状态，选取开始时间最新日期的那个更新候选人工作单位和职位
         * 案例4：当前待刷新的工作经历集合不为空，且有多个在职状态，选取开始时间最新日期的那个更新候选人工作单位和职位
         * 案例5：当前待刷新的工作经历集合不为空，且多个为无固定结束日子的情况，选取开始时间最新日期的那个更新候选人工作单位和职位
         * 案例6：当前待刷新的工作经历集合不为空，且开始日期和结束日期都相同，此时就按首字母A-Z次序更新候选人工作单位和职位
         */
        DynamicObject bestWork = selectBestWorkExperience(remainingWorks);

        if (bestWork != null) {
            candidate.set("unitname", bestWork.get("unitname"));
            candidate.set("position", bestWork.get("position"));
        } else {
            candidate.set("unitname", null);
            candidate.set("position", null);
        }

        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("isaddfromappfile", Boolean.TRUE.toString());
        operationService.localInvokeOperation("save", new DynamicObject[]{candidate}, option);

        refreshParentFields(candidateId, "unitname", "position");
    }

    /**
     * 从经历集合中筛选出截止日期最新的那个经历，若截止日期相同，就选起始日期最新那个经历；
     * 若起始时间也一致，就按单位名称字母次序（不区分大小写）选取。
     *
     * @param workExperiences 待处理的经历集合，不修改原数组
     * @return 返回筛选之后的元素，存在就返回，不存在就空值
     */
    private DynamicObject selectBestWorkExperience(DynamicObject[] workExperiences) {
        // A null or empty array yields null, which the caller turns into cleared fields.
        if (workExperiences == null || workExperiences.length == 0) {
            return null;
        }

        // 1. 将数组转换为List，以便进行复杂的排序和选择
        List<DynamicObject> validList = new ArrayList<>(Arrays.asList(workExperiences));

        // 2. 调用 sort 方法进行排序
        validList.sort((e1, e2) -> {
            // A row ending on or after 2099-12-31 counts as current and comes first. Among
            // non-current rows the later end date wins, with a missing end date last. Then the
            // later start date wins, missing last, then unitname ascending ignoring case. For
            // example, a row ended 2022-01-31 beats one ended 2020-06-30, and a current row beats
            // both.
            Date end1 = e1.getDate("enddate");
            Date end2 = e2.getDate("enddate");
            boolean present1 = isMaxDate2099(end1);
            boolean present2 = isMaxDate2099(end2);

            // 规则 2 和 4: 在职 (截止日期为 2099-12-31 及以后) 的优先
            if (present1 != present2) {
                return present1 ? -1 : 1; // present1 优先 (返回负值表示 e1 应该在 e2 前面)
            }

            // 规则 1, 2, 3: 两者都在职，或两者都不在职
            // 如果都不在职，按 endDate 降序排 (最新的优先)
            if (!present1 && end1 != null && end2 != null) {
                // The reversed compare gives descending order: end1 2020-06-30 and end2 2022-01-31
                // yield a positive value, so e2 sorts first.
                int cmp = end2.compareTo(end1); // e2 的日期更大 (更新)，则应该在前面（返回正值）
                if (cmp != 0) {
                    return cmp;
                }
            } else if (!present1 && (end1 != null || end2 != null)) {
                // 只有一方截止日期为空时，空的排后面
                if (end1 == null) {
                    return 1;
                }
                if (end2 == null) {
                    return -1;
                }
            }

            // 规则 5: endDate 相同 (或都在职)，按 startDate 降序排 (最新的优先)
            Date start1 = e1.getDate("startdate");
            Date start2 = e2.getDate("startdate");
            // Reached when end dates tie, both rows are current, or both non-current rows lack an
            // end date.
            if (start1 == null && start2 != null) {
                return 1; // start1 null 排后面
            }
            if (start1 != null && start2 == null) {
                return -1; // start2 null 排后面
            }
            if (start1 != null) {
                // Both start dates are set here, since the one-sided null cases have already
                // returned.
                int cmp = start2.compareTo(start1); // e2 的开始日期更大 (更新)，则应该在前面
                if (cmp != 0) {
                    return cmp;
                }
            }

            // 规则 6: 以上都相同，按 unitName 升序排 (AAAAAA 优先)
            String name1 = e1.getString("unitname");
            String name2 = e2.getString("unitname");
            // A missing unitname compares as an empty string and so sorts before any name. With
            // all dates equal, "acme" comes before "Beta" regardless of case.
            if (name1 == null) {
                name1 = "";
            }
            if (name2 == null) {
                name2 = "";
            }

            // 使用不区分大小写的比较
            return name1.compareToIgnoreCase(name2);
        });

        // 3. 选取排序列表的第一个元素
        return validList.get(0);
    }

    /**
     * 检查 Date 是否不早于 2099-12-31。
     *
     * @param date 目标日期
     * @return 日期不为 null 且不早于 2099-12-31，则为 true
     */
    private boolean isMaxDate2099(Date date) {
        // A missing date never counts as current. Other dates are converted to a local date in the
        // server's default zone, so 2099-12-31 at any time of day counts and 2099-12-30 does not.
        if (date == null) {
            return false;
        }
        // 将 java.util.Date 转换为 java.time.LocalDate 进行比较
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

        // 日期不早于 2099-12-31 即为真
        return !localDate.isBefore(LocalDate.of(2099, 12, 31));
    }


    private void refreshParentFields(Long candidateId, String ...fieldKeys) {
        // Reads the candidate fresh by id from tsrsc_candidate; if it cannot be found, the parent
        // keeps its current values.
        DynamicObject candidate = BusinessDataServiceHelper.loadSingle(candidateId, "tsrsc_candidate");

        if (candidate == null) {
            return;
        }

        // Each key is copied from the candidate into the parent's entity and its control redrawn,
        // so every key must be a field of both.
        DynamicObject parentEntity = this.getView().getParentView().getModel().getDataEntity();
        for (String key : fieldKeys) {
            parentEntity.set(key, candidate.get(key));
            this.getView().getParentView().updateView(key);
        }
        // Resets the parent's dirty flag so the copied values are not reported as unsaved edits.
        this.getView().getParentView().getModel().setDataChanged(false);
    }

    /**
     * 更新人才简历对应的最后修改人以及最后修改时间
     *
     * @param candidateId
     */
    private void updateAppfileModifier(Long candidateId) {
        // A null or zero id means no candidate, so no resume record is touched.
        if (candidateId == null || candidateId == 0) {
            return;
        }
        IAppfileApplicationService appfileService = IAppfileApplicationService.getInstance();
        QFilter qFilter = new QFilter("candidate.id", "=", candidateId);

        // Loads the candidate's resume record with only the two stamped fields and saves the
        // current user and time; nothing is created when no record exists.
        DynamicObject appfile = appfileService.getMajorDomainService().loadOne("modifier,modifytime", new QFilter[]{qFilter});

        if (appfile != null) {
            appfile.set("modifier", RequestContext.get().getCurrUserId());
            appfile.set("modifytime", new Date());

            appfileService.getMajorDomainService().save(appfile);
        }
    }

}
