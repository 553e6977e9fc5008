/*
 * Stand-in for the host platform's control: a keyed part of a form's view.
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    private String key;
    private IFormView view;

    /** The stand-in's own: binds the control to its key and view when the view creates it. */
    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        ((FormView) view).listen("click", key, listener);
    }
}
