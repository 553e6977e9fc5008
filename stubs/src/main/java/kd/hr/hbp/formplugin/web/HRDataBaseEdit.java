/*
 * Stand-in for the host platform's HR base-data edit plug-in base.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

public abstract class HRDataBaseEdit extends AbstractBasePlugIn {
    /** Sets a field of the form's model. */
    protected void setModelVal(String key, Object value) {
        getModel().setValue(key, value);
    }
}
