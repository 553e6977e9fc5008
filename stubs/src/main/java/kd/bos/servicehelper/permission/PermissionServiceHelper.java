/*
 * Stand-in for the host platform's permission service, answering from the scenario's permissions.
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Permissions;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /**
     * userId, appId and permItemId are ignored here, while the platform answers per user and
     * permission item.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityName, String permItemId) {
        return new HasPermOrgResult(Permissions.hasAllOrgs(), Permissions.orgs(entityName));
    }

    public static QFilter getDataPermWithOrg(long userId, String appId, String entityName) {
        return Permissions.dataRule(entityName);
    }

    public static boolean checkPermission(long userId, String appId, String entityName, String permItemId) {
        return Permissions.allowed(entityName + ":" + permItemId);
    }

    public static boolean hasViewPermission(long userId, String appId, String entityName) {
        return Permissions.allowed(entityName);
    }
}
