/*
 * Stand-in for the host platform's image control; the url set on it is printed.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class Image extends Control {
    public void setUrl(String url) {
        ((FormView) getView()).print("image " + getKey() + ": " + url);
    }
}
