/*
 * Home page form plugin that adds nothing to its HR dynamic form base.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class TsrscHomePagePlugin extends HRDynamicFormBasePlugin {
}
