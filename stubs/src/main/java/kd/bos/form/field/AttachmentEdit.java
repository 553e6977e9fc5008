/*
 * Stand-in for the host platform's attachment field: its bound value is the list of the
 * attachments the data entity holds in the field, one map each.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.stub.Values;

public class AttachmentEdit extends Control {
    public Object getBindingValue(BindingContext context) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject attachment : context.getDataEntity().getDynamicObjectCollection(getKey())) {
            attachments.add(new LinkedHashMap<>(Values.plainRecord(attachment)));
        }
        return attachments;
    }
}
