/*
 * Stand-in for the host platform's listener of clicks on toolbar items.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
