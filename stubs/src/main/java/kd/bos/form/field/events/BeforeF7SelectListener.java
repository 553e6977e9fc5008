/*
 * Stand-in for the host platform's listener called before a lookup (F7) field opens its choices.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
