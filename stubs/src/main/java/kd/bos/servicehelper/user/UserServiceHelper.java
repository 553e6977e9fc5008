/*
 * Stand-in for the host platform's user service: the scenario's current user.
 */
package kd.bos.servicehelper.user;

import kd.bos.stub.Host;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return Host.current().userId();
    }
}
