/*
 * Adds one behaviour to the resume sync record list: after the "getsyncresume" operation it opens
 * the "tsrsc_getsyncresume" form as a modal dialog; other operation keys do nothing here.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 简历同步记录
 */
public final class ResumeSyncRecordListPlugin extends HRDataBaseList {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        final String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "getsyncresume")) {
            // A fresh show parameter with no custom parameters is used, so the dialog is passed no
            // context from the list.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("tsrsc_getsyncresume");
            this.getView().showForm(formShowParameter);
        }
    }
}
