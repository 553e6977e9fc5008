/*
 * Stand-in for the sister base-data module's data permission service: the admin orgs the user may
 * act on, from the scenario's permissions.
 */
package kd.tsc.tsrbd.business.application.external.auth;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.bos.stub.Permissions;

public final class TSCBizDataPermService {
    private TSCBizDataPermService() {
    }

    public static AuthorizedOrgResult getUserAdminOrgs(long userId, String appId, String entityName, String permItemId,
                                                       String orgProperty, Object params) {
        return new AuthorizedOrgResult(Permissions.hasAllOrgs(), Permissions.orgs(entityName));
    }
}
