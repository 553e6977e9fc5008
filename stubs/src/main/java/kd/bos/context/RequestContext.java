/*
 * Stand-in for the host platform's request context: the scenario's current user and org.
 */
package kd.bos.context;

import kd.bos.stub.Host;

public final class RequestContext {
    private RequestContext() {
    }

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Host.current().userId();
    }

    public String getTenantId() {
        return "tenant";
    }

    public String getAccountId() {
        return "account";
    }

    public long getOrgId() {
        return Host.current().orgId();
    }

    public String getTraceId() {
        return "trace-" + Host.current().userId();
    }
}
