/*
 * Stand-in for the host platform's flex panel metadata: a key and the items it holds (panels, or
 * control maps); createControl gives the map the client builds the panel from.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlexPanelAp {
    private String key;
    private final List<Object> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        List<Object> children = new ArrayList<>();
        for (Object item : items) {
            children.add(item instanceof FlexPanelAp ? ((FlexPanelAp) item).createControl() : item);
        }
        control.put("items", children);
        return control;
    }
}
