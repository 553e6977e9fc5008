/*
 * Stand-in for the host platform's HR bill edit plug-in base.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
