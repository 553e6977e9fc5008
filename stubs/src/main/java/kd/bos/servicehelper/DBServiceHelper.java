/*
 * Stand-in for the host platform's database helper: ids come from the store's one generator.
 */
package kd.bos.servicehelper;

import kd.bos.stub.Host;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static String genStringId() {
        return String.valueOf(Host.current().store().nextId());
    }
}
