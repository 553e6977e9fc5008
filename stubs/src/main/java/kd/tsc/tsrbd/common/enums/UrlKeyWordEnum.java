/*
 * Stand-in for the sister base-data module's link keywords: the variables of a scene whose value
 * is a link (tsrbd_msgvariable records with url set).
 */
package kd.tsc.tsrbd.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;

public enum UrlKeyWordEnum {
    ;

    /** The ids, as text, of the scene's link variables. */
    public static List<String> getUrlIdsBySceneId(long sceneId) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariablesBySceneId(sceneId)) {
            if (variable.getBoolean("url")) {
                ids.add(variable.getString("id"));
            }
        }
        return ids;
    }
}
