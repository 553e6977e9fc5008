/*
 * Stand-in for the host platform's cache factory: hands out the temp file cache.
 */
package kd.bos.cache;

public class CacheFactory {
    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory();
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }
}
