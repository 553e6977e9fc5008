/*
 * Stand-in for the host's HR application cache of one region.
 */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value, int timeoutSeconds);
}
