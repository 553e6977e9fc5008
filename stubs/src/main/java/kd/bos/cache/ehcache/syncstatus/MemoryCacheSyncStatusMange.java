/*
 * Stand-in for the host platform's cache sync manager: a fresh unique id (from the store's one
 * generator).
 */
package kd.bos.cache.ehcache.syncstatus;

import kd.bos.stub.Host;

public final class MemoryCacheSyncStatusMange {
    private MemoryCacheSyncStatusMange() {
    }

    public static long getUid() {
        return Host.current().store().nextId();
    }
}
