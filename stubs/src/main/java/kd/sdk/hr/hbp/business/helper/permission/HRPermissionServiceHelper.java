/*
 * Stand-in for the host platform's HR permission SDK: the user's data rule on an entity.
 */
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Permissions;

public final class HRPermissionServiceHelper {
    private HRPermissionServiceHelper() {
    }

    public static QFilter getDataRule(long userId, String appId, String entityName, String permItemId,
                                      Map<String, Object> params) {
        return Permissions.dataRule(entityName);
    }
}
