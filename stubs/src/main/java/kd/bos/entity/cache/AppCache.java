/*
 * Stand-in for the host platform's application cache: one cache per app id, shared by every page
 * of the run.
 */
package kd.bos.entity.cache;

import java.util.Map;

import kd.bos.stub.Host;

public final class AppCache {
    private AppCache() {
    }

    public static IAppCache get(String appId) {
        Map<String, Object> cache = Host.current().appCache(appId);
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                cache.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(cache.get(key));
            }
        };
    }
}
