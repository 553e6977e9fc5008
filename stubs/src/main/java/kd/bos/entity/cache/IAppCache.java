/*
 * Stand-in for the host platform's application cache of one app.
 */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
