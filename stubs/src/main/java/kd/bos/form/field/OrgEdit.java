/*
 * Stand-in for the host platform's lookup (F7) field of organisations.
 */
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
