/*
 * Stand-in for the sister base-data module's message-template form service: the variable labels of
 * a scene (clickable labels "label_<variableId>" put into a panel), the label-to-variable map, and
 * the slide-out preview form that shows the tab items a caller left in the app cache.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class CfgMsgFormService {
    private CfgMsgFormService() {
    }

    /** Puts one clickable label per variable of the scene into the panel, keyed label_<variableId>. */
    public static void reloadMsgTempVariablesLabelDataWithOffer(IFormView view, String flexKey, long sceneId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId)) {
            Map<String, Object> label = new LinkedHashMap<>();
            label.put("key", "label_" + variable.getPkValue());
            label.put("text", variable.getString("name"));
            items.add(label);
        }
        Map<String, Object> panel = new LinkedHashMap<>();
        panel.put("items", items);
        view.updateControlMetadata(flexKey, panel);
    }

    /** The scene's variables: the label written in a template ("name" of [name]) to the variable id. */
    public static Map<String, String> constructLabelVariablesMapNew(long sceneId) {
        Map<String, String> labels = new LinkedHashMap<>();
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId)) {
            labels.put(variable.getString("name"), String.valueOf(variable.getPkValue()));
        }
        return labels;
    }

    /** The ids of the scene's variables. */
    public static List<Long> getCommonVariableIdsBySceneId(long sceneId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId)) {
            ids.add(variable.getLong("id"));
        }
        return ids;
    }

    /** Opens the slide-out preview form with the tab items of the app cache tsc_tsrbd_msgtemplate. */
    public static void slidePreviewForm(IFormView view, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.NonModal);
        parameter.setCustomParam("tabItems", AppCache.get("tsc_tsrbd_msgtemplate").get("tabItems", Object.class));
        view.showForm(parameter);
    }
}
