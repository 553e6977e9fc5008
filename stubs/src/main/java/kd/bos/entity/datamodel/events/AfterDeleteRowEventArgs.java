/*
 * Stand-in for the host platform's event after an entry row was deleted.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterDeleteRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int rowIndex;

    public AfterDeleteRowEventArgs(IDataEntityProperty entryProp, int rowIndex) {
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
