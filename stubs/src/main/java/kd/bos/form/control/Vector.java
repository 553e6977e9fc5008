/*
 * Stand-in for the host platform's vector (icon) control; clicks on it reach its click listeners.
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Vector extends Control {
    public void setKey(String key) {
        bind(key, getView());
    }

    public void setView(IFormView view) {
        bind(getKey(), view);
    }
}
