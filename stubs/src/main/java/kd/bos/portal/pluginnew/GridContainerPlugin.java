/*
 * Stand-in for the host platform's plug-in base of a portal (workbench) card.
 */
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class GridContainerPlugin extends AbstractFormPlugin {
}
