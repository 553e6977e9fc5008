/*
 * Guards and reports the save of a form that fetches candidate resumes from a partner tenant.
 * Before "save", and only when the chosen partner tenant's system code is "MK", it checks that
 * every semicolon-separated application id is all digits. The first bad id cancels the save with a
 * tip. After a successful save, it shows a success message on the parent view, refreshes the
 * parent and sends the action to it.
 */
package kd.tsc.tsrsc.formplugin.web.datasync;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;

public final class GetSyncResumeFormPlugin extends AbstractBasePlugIn {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // 当前操作标识
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            //只有moka生态中系统才有此校验判断
            DynamicObject partnerTenant = (DynamicObject) this.getModel().getValue("partnertenant");
            // With no partner tenant, or any system code other than "MK", the save goes ahead
            // unchecked.
            if (partnerTenant == null || !"MK".equals(partnerTenant.getString("system"))) {
                return;
            }

            // moka生态系统中候选人的应聘id只能为数字
            String applicantionId = (String) this.getModel().getValue("applicantionid");
            if (HRStringUtils.isNotEmpty(applicantionId)) {
                // Splits on either an ASCII or a full-width semicolon, and -1 keeps trailing empty
                // pieces, which the loop skips. Example: "123; 456；" gives "123", " 456" and "",
                // which all pass, while "12a;3" stops at "12a".
                String[] ids = applicantionId.split("[;；]", -1);
                for (String id : ids) {
                    String trimmed = id.trim();
                    // 分割后的某个值非空且不全是数字时，提示错误
                    if (!trimmed.isEmpty() && !trimmed.matches("\\d+")) {
                        // Cancelling stops the save, and returning at once shows only one tip even
                        // when several ids are bad.
                        args.setCancel(true);
                        // 给出详细的错误提示
                        String errorMsg = ResManager.loadKDString("Moka生态系统的候选人应聘ID只能输入数字。", "GetSyncResumePlugin_1","tsc-tsrsc-formplugin");
                        this.getView().showTipNotification(errorMsg);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess() && HRStringUtils.equals("save", operateKey)) {
            String successTips = ResManager.loadKDString("获取候选人成功。", "GetSyncResumePlugin_0","tsc-tsrsc-formplugin");
            // The tip, the refresh and the sent action all target the parent view, so the list
            // there shows the fetched candidates.
            this.getView().getParentView().showSuccessNotification(successTips);
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
