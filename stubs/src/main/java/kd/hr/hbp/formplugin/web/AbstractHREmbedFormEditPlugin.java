/*
 * Stand-in for the host platform's HR plug-in base of a form with embedded forms. Of the forms the
 * host embeds in the containers getEmbedFormKeys names, those in getSkipEmbedFormKeys are not
 * shown; a change of a getNotifyFieldKeys field is passed on to the embedded forms; the operations
 * of getEmbedOperateKeys carry the embedded forms' data in the option "embed_data" (JSON: form id
 * to its data).
 */
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Values;

public abstract class AbstractHREmbedFormEditPlugin extends HRDataBaseEdit {
    /** The containers holding embedded forms. */
    protected List<String> getEmbedFormKeys() {
        return Collections.emptyList();
    }

    /** The containers whose embedded forms are not shown. */
    protected List<String> getSkipEmbedFormKeys() {
        return Collections.emptyList();
    }

    /** The operations that carry the embedded forms' data. */
    protected List<String> getEmbedOperateKeys() {
        return Collections.emptyList();
    }

    /** The fields whose changes the embedded forms hear. */
    protected List<String> getNotifyFieldKeys() {
        return Collections.emptyList();
    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        String container = event.getShowParameter().getOpenStyle().getTargetKey();
        if (getEmbedFormKeys().contains(container) && getSkipEmbedFormKeys().contains(container)) {
            event.setCancel(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if (getNotifyFieldKeys().contains(key)) {
            for (FormView embed : embeds()) {
                embed.getModel().setValue(key, e.getChangeSet()[0].getNewValue());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if (getEmbedOperateKeys().contains(operate.getOperateKey())) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (FormView embed : embeds()) {
                data.put(embed.getFormKey(), Values.plainRecord(embed.getModel().getDataEntity()));
            }
            operate.getOption().setVariableValue("embed_data", Values.toJson(data));
        }
    }

    private List<FormView> embeds() {
        List<FormView> embeds = new ArrayList<>();
        for (FormView child : ((FormView) getView()).getChildren()) {
            if (!child.isClosed() && getEmbedFormKeys().contains(child.getFormShowParameter().getOpenStyle().getTargetKey())) {
                embeds.add(child);
            }
        }
        return embeds;
    }
}
