/*
 * Stand-in for the host platform's HR plug-in base of a form with embedded forms.
 */
package kd.hr.hbp.formplugin.web;

public abstract class AbstractHREmbedFormEditPlugin extends HRDataBaseEdit {
}
