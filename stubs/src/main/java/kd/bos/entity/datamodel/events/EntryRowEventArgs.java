/*
 * Stand-in for the host platform: what the events on entry rows carry here, the entry and the row.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntryRowEventArgs {
    private final IDataEntityProperty entryProp;
    private final int rowIndex;

    public EntryRowEventArgs(IDataEntityProperty entryProp, int rowIndex) {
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
