/*
 * Stand-in for the host platform's label; the text and the tips set on it are printed.
 */
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.mvc.form.FormView;

public class Label extends Control {
    public void setText(String text) {
        ((FormView) getView()).print("text " + getKey() + ": " + text);
    }

    public void addTips(Tips tips) {
        ((FormView) getView()).print("tips " + getKey() + ": " + String.join("", tips.getContent().values()));
    }

    public void hideTips() {
    }
}
