/*
 * Base edit plugin for the resume's attachment detail forms. Before binding, it copies the
 * candidateId passed by the opener into the candidate field and clears the dirty flag. After a
 * successful save, it puts the form in view mode, pushes the parent view's pending actions and
 * stamps the candidate's resume record with the current user and time.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;

/**
 * 人才简历-表单编辑插件
 * 附件明细表单编辑插件的基类
 *
 */
public class CandidateAttCommonEditPlugin extends HRDataBaseEdit {


    // 简历附件信息服务
    private final IAppfileApplicationService appfileApplicationService = IAppfileApplicationService.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The opener passes the id as a custom parameter; a missing or zero id leaves the
        // candidate field as it was bound.
        Long candidateId = formShowParameter.getCustomParam("candidateId");
        // 如果候选人id不为空，则自动赋值到候选人字段
        if (candidateId != null && candidateId != 0) {
            getModel().setValue("candidate", candidateId);
        }
        // Clears the dirty flag so the prefill is not counted as a user edit, for example by a
        // leave-without-saving check.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 获取被执行的操作编号
        String operateKey = args.getOperateKey();

        // 操作执行失败则不做处理
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }

        // 保存动作后，设置表单为查看态
        if (HRStringUtils.equals("save", operateKey)) {
            getView().setStatus(OperationStatus.VIEW);

            getView().sendFormAction(this.getView().getParentView());

            // 保存动作后，更新人才简历所属基本信息的最后修改人与最后修改时间
            Long candidateId = getModel().getDataEntity().getLong("candidate.id");
            // Zero means no candidate is linked, so there is no resume record to update.
            if (candidateId != null && candidateId != 0) {
                QFilter qFilter = new QFilter("candidate.id", "=", candidateId);
                DynamicObject appFile = appfileApplicationService.getMajorDomainService().loadOne("modifytime,modifier", new QFilter[]{qFilter});
                if (appFile != null) {
                    appFile.set("modifytime", new Date());
                    appFile.set("modifier", RequestContext.get().getCurrUserId());

                    appfileApplicationService.getMajorDomainService().save(appFile);
                }
            }

        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
