/*
 * Stand-in for the host platform's date range field: one control bound to a start and an end date
 * field, whose keys the form metadata gives ("start", "end").
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class DateRangeEdit extends Control {
    public String getStartDateFieldKey() {
        return ((FormView) getView()).controlMeta(getKey()).getString("start");
    }

    public String getEndDateFieldKey() {
        return ((FormView) getView()).controlMeta(getKey()).getString("end");
    }
}
