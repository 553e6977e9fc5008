/*
 * Stand-in for the sister base-data module's message-template form service: the variable labels of
 * a scene (clickable labels "label_<variableId>" put into a panel), the label-to-variable map, and
 * the slide-out preview form that shows the tab items (and email subject) a caller left.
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
import kd.bos.metadata.form.container.FlexPanelAp;

public final class CfgMsgFormService {
    private CfgMsgFormService() {
    }

    /** Puts one clickable label per variable of the scene into the panel, keyed label_<variableId>. */
    public static void reloadMsgTempVariablesLabelDataWithOffer(IFormView view, String flexKey, long sceneId) {
        showLabels(view, flexKey, "label_", sceneId);
    }

    /**
     * Puts the labels of a message channel's variables into the channel page's email or SMS
     * variable panel, keyed label<category>_<variableId>; the variables are those of the scene the
     * page was shown for (its "scene" parameter).
     */
    public static void reloadMsgTempVariablesLabelData1(IFormView view, long channelId, String category, String bizType) {
        Object scene = view.getFormShowParameter().getCustomParam("scene");
        showLabels(view, "email".equals(category) ? "flexpanelap131211" : "flexpanelap1312111",
                "label" + category.toLowerCase() + "_", scene == null ? 0L : ((Number) scene).longValue());
    }

    private static void showLabels(IFormView view, String flexKey, String prefix, long sceneId) {
        List<Map<String, String>> labels = new ArrayList<>();
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId)) {
            Map<String, String> label = new LinkedHashMap<>();
            label.put("key", prefix + variable.getPkValue());
            label.put("text", variable.getString("name"));
            labels.add(label);
        }
        Map<String, Object> panel = new LinkedHashMap<>();
        panel.put("items", createLabelShowPanel(labels).createControl().get("items"));
        view.updateControlMetadata(flexKey, panel);
    }

    /** A panel of one label per entry ("key", "text"). */
    public static FlexPanelAp createLabelShowPanel(List<Map<String, String>> labels) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.getItems().addAll(labels);
        return panel;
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
        if (view.getFormShowParameter().getCustomParam("emailtheme") != null) {
            parameter.setCustomParam("emailtheme", view.getFormShowParameter().getCustomParam("emailtheme"));
        }
        view.showForm(parameter);
    }
}
