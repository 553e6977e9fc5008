/*
 * Stand-in for the host platform's binding context: the data entity a control is bound to.
 */
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;

public class BindingContext {
    private final DynamicObject dataEntity;

    public BindingContext(DynamicObject dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
