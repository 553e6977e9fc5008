/*
 * Stand-in for the host platform's form status.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    /** The status code, one per status. */
    public int getValue() {
        return ordinal();
    }
}
