/*
 * Stand-in for the host's HR application cache: one cache per region, shared by every page and
 * thread of the run. Entries do not expire within a run.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;

import kd.bos.stub.Host;

public final class HRAppCache {
    private HRAppCache() {
    }

    public static IHRAppCache get(String region) {
        Map<String, Object> cache = Host.current().appCache(region);
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                synchronized (cache) {
                    return type.cast(cache.get(key));
                }
            }

            @Override
            public void put(String key, Object value, int timeoutSeconds) {
                synchronized (cache) {
                    cache.put(key, value);
                }
            }
        };
    }
}
