/*
 * Stand-in for the host platform: what the events on entry rows carry here, the entry.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntryRowEventArgs {
    private final IDataEntityProperty entryProp;

    public EntryRowEventArgs(IDataEntityProperty entryProp) {
        this.entryProp = entryProp;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }
}
