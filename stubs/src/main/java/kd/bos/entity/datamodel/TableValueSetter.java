/*
 * Stand-in for the host platform's batch of entry rows to create: the fields and, per row, their
 * values in field order.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field, Object... values) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    /** The stand-in's own. */
    public List<String> getFields() {
        return fields;
    }

    /** The stand-in's own. */
    public List<Object[]> getRows() {
        return rows;
    }
}
