/*
 * Stand-in for the host platform's event after an entry row was deleted.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterDeleteRowEventArgs extends EntryRowEventArgs {
    public AfterDeleteRowEventArgs(IDataEntityProperty entryProp) {
        super(entryProp);
    }
}
