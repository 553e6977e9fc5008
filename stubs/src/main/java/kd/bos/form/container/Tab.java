/*
 * Stand-in for the host platform's tab control; the runner's "tab" step selects one of its pages.
 */
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Control {
    public void addTabSelectListener(TabSelectListener listener) {
        ((FormView) getView()).listen("tab", getKey(), listener);
    }
}
