/*
 * Stand-in for the host platform's event after entry rows were added.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int rowIndex;

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, int rowIndex) {
        this.entryProp = entryProp;
        this.rowIndex = rowIndex;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
