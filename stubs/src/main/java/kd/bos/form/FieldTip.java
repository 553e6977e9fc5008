/*
 * Stand-in for the host platform's tip shown beside a field, with the rule that removes it.
 */
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {
    public enum FieldTipsLevel {
        Warning
    }

    public enum FieldTipsTypes {
        backCard
    }

    private final FieldTipsLevel level;
    private final String fieldKey;
    private final String tip;
    private DeleteRule deleteRule;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }

    @Override
    public String toString() {
        return level + " " + fieldKey + ": " + tip + (deleteRule == null ? "" : " (" + deleteRule + ")");
    }
}
