/*
 * Stand-in for the sister base-data module's message-template helper: the template variables are
 * records of tsrbd_msgvariable (name, field: the property path its value is read from, entity: the
 * entity it is read from, empty for the bill itself), and a scene's variables are the
 * tsrbd_scenevariable records (scene, variable) in the order of their ids.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CfgMsgTemplateHelper {
    private CfgMsgTemplateHelper() {
    }

    /** The template variable with that id, or null. */
    public static DynamicObject queryVariablesNameByFieldNew(long fieldId) {
        return new HRBaseServiceHelper("tsrbd_msgvariable").loadSingle(fieldId);
    }

    /** The stand-in's own: the variables of a scene, in order. */
    public static List<DynamicObject> queryVariablesBySceneId(long sceneId) {
        List<DynamicObject> variables = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("tsrbd_scenevariable").query("variable",
                new QFilter[]{new QFilter("scene", "=", sceneId)}, "id")) {
            if (row.getDynamicObject("variable") != null) {
                variables.add(row.getDynamicObject("variable"));
            }
        }
        return variables;
    }
}
