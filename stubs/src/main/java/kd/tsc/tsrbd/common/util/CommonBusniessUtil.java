/*
 * Stand-in for the sister base-data module's helper that shows a form from a plug-in: it fills the
 * given show parameter with the form id, status, show type, custom params and close callback, then
 * shows it from the plug-in's view.
 */
package kd.tsc.tsrbd.common.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class CommonBusniessUtil {
    private CommonBusniessUtil() {
    }

    public static void commShowForm(String formId, AbstractFormPlugin plugin, OperationStatus status, ShowType showType,
                                    FormShowParameter parameter) {
        commShowForm(formId, null, plugin, status, showType, null, null, parameter);
    }

    public static void commShowForm(String formId, Map<String, Object> customParams, AbstractFormPlugin plugin,
                                    OperationStatus status, ShowType showType, FormShowParameter parameter) {
        commShowForm(formId, customParams, plugin, status, showType, null, null, parameter);
    }

    public static void commShowForm(String formId, Map<String, Object> customParams, AbstractFormPlugin plugin,
                                    OperationStatus status, ShowType showType, String closeActionId, Object unused,
                                    FormShowParameter parameter) {
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        if (closeActionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, closeActionId));
        }
        plugin.getView().showForm(parameter);
    }
}
