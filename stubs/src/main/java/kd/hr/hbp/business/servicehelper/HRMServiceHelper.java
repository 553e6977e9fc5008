/*
 * Stand-in for the host's HR micro-service caller. Only the HR permission service's data rule is
 * served: getDataRule(userId, appId, entity, permItem, params) gives the scenario's data rule of the
 * entity as a filter, or null when none restricts it.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.stub.Permissions;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if ("IHRCSDataPermissionService".equals(service) && "getDataRule".equals(method)) {
            return Permissions.dataRule((String) args[2]);
        }
        throw new UnsupportedOperationException(app + "." + service + "." + method);
    }
}
