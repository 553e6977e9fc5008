/*
 * Stand-in for the host platform's HTML control; the content set on it is printed.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class Html extends Control {
    public void setConent(String content) {
        ((FormView) getView()).print("html " + getKey() + ": " + content);
    }
}
