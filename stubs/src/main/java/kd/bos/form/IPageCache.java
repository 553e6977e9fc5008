/*
 * Stand-in for the host platform's page cache: string values kept per page.
 */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    /** Keeps the value; a null value removes the key. */
    void put(String key, String value);

    void remove(String key);
}
