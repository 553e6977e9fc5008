/*
 * Stand-in for the host platform's workflow service: the process instance of a business key comes
 * from the scenario's config.workflow (business key to instance id); none gives null.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.stub.Host;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        return Host.current().config("workflow").getLong(businessKey);
    }
}
