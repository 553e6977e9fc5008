/*
 * Stand-in for the host platform's date field; the range set on its picker is printed.
 */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Values;

public class DateEdit extends Control {
    public void setMinDate(Date date) {
        ((FormView) getView()).print("min date " + getKey() + ": " + Values.toText(date));
    }

    public void setMaxDate(Date date) {
        ((FormView) getView()).print("max date " + getKey() + ": " + Values.toText(date));
    }
}
