/*
 * Stand-in for the host platform's label; the text set on it is printed.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class Label extends Control {
    public void setText(String text) {
        ((FormView) getView()).print("text " + getKey() + ": " + text);
    }
}
