/*
 * Stand-in for the host platform's plug-in base of base-data and bill edit forms.
 */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
