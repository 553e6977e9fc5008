/*
 * Stand-in for the sister base-data module's field-mapping scenes: the combo key a mapping's
 * "scene" holds.
 */
package kd.tsc.tsrbd.common.enums;

public enum FieldSceneEnum {
    TOINDUCTION("toinduction");

    private final String combKey;

    FieldSceneEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
