/*
 * Stand-in for the host platform's proxy to the client side of a view: control methods run on the
 * client and field properties set there are printed; "insertText" on a rich text editor adds the text to it.
 */
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String method, Object... args);

    void setFieldProperty(String key, String property, Object value);
}
