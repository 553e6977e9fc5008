/*
 * Stand-in for the host platform's answer of a message box; OK answers Yes.
 */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    public int getValue() {
        return ordinal();
    }
}
