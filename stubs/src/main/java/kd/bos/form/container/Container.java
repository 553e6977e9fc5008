/*
 * Stand-in for the host platform's container control: the controls laid out inside it; controls
 * added to it or deleted from it at run time are printed.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        List<Object> keys = new ArrayList<>();
        controls.forEach(control -> keys.add(control.get("key")));
        ((FormView) getView()).print("add controls to " + getKey() + ": " + keys);
    }

    public void deleteControls(String... keys) {
        ((FormView) getView()).print("delete controls from " + getKey() + ": " + String.join(",", keys));
    }
}
