/*
 * Stand-in for the host platform's listener called after a value is picked in a lookup (F7) field.
 */
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent event);
}
