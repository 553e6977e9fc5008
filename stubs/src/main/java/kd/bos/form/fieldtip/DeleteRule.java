/*
 * Stand-in for the host platform's rule that removes a field tip: an action on some fields.
 */
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {
    private String action;
    private List<String> fields;

    public void setAction(String action) {
        this.action = action;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "removed on " + action + " of " + fields;
    }
}
