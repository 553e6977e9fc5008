/*
 * Stand-in for the sister base-data module's helper that marks fields filled by the system as not
 * changed by the user, so closing the form does not ask about unsaved changes for them.
 */
package kd.tsc.tsrbd.common.util;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;

public final class NotDataChangeUtils {
    private NotDataChangeUtils() {
    }

    public static void setPropertyNotDataChanged(IDataModel model, String[] keys) {
        for (String key : keys) {
            ((AbstractFormDataModel) model).setPropertyNotChanged(key);
        }
    }
}
