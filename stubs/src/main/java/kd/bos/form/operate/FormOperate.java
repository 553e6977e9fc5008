/*
 * Stand-in for the host platform's form operation: its key, option and name; the source of the
 * before-operation event.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Metadata;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public class FormOperate {
    private final String operateKey;
    private final OperateOption option;
    private final IFormView view;

    public FormOperate(String operateKey, OperateOption option, IFormView view) {
        this.operateKey = operateKey;
        this.option = option;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** The operation's name in the form's metadata. */
    public LocaleString getOperateName() {
        LocaleString name = new LocaleString();
        name.put("zh_CN", Metadata.get().operationName(((FormView) view).getFormKey(), operateKey));
        return name;
    }
}
