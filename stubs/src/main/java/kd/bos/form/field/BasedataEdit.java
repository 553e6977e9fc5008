/*
 * Stand-in for the host platform's lookup (F7) field of base data; its listeners hear the runner's
 * "f7" and "pick" steps.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends Control {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        ((FormView) getView()).listen("beforeF7", getKey(), listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        ((FormView) getView()).listen("afterF7", getKey(), listener);
    }
}
