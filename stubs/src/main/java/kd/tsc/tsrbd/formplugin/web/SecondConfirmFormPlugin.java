/*
 * Stand-in for the sister base-data module's second-confirm dialog (tsrbd_secondconfirm): it shows
 * the prompt text it is given and, on OK (btnok) or cancel (btncancel), returns to its opener a
 * Base64 map holding clickKey ("ok" or "cancel") and the waittips and currentOpKey it was given,
 * then closes.
 */
package kd.tsc.tsrbd.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SecondConfirmFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterBindData(EventObject e) {
        Label prompt = getControl("prompttext");
        prompt.setText(String.valueOf(getView().getFormShowParameter().getCustomParams().get("prompttext")));
    }

    @Override
    public void click(EventObject evt) {
        FormShowParameter parameter = getView().getFormShowParameter();
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("clickKey", "btnok".equals(((Control) evt.getSource()).getKey()) ? "ok" : "cancel");
        returnData.put("waittips", parameter.getCustomParams().get("waittips"));
        returnData.put("currentOpKey", parameter.getCustomParams().get("currentOpKey"));
        getView().returnDataToParent(SerializationUtils.serializeToBase64(returnData));
        getView().close();
    }
}
