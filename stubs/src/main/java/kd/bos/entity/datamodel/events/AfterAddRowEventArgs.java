/*
 * Stand-in for the host platform's event after entry rows were added.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs extends EntryRowEventArgs {
    public AfterAddRowEventArgs(IDataEntityProperty entryProp) {
        super(entryProp);
    }
}
