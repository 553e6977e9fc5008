/*
 * Stand-in for the host platform's card entry: the visibility set on the controls of one card row
 * is printed.
 */
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class CardEntry extends Control {
    public void setChildVisible(boolean visible, int row, String... keys) {
        ((FormView) getView()).print("visible " + visible + ": " + getKey() + "[" + row + "] " + String.join(",", keys));
    }
}
