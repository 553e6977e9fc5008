/*
 * Maps the one-character codes kept in the shared inductionstatus field to display text, with
 * digits for induction progress and letters for bill states. getText scans values() and calls
 * value.equals, so a null code is never matched: both "9" and null give "". getValue returns the
 * code for writing back to the field.
 */
package kd.tsc.tsrsc.common.emnus;

/**
 * 入职协同状态（入职状态与单据状态共用一个字段 inductionstatus）
 */
public enum InductionStatusEnum {
    INITEMPING("1", "入职初始化中"),
    CANCLEEMP("2", "已取消入职"),
    INITEMPFAIL("4", "入职初始化失败"),
    LEVELOFFICE("5", "已离职"),
    INITEMPSUC("6", "入职初始化成功"),
    BEENEMP("7", "已入职"),
    BEENREG("8", "已转正"),
    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDITPASS("C", "审核通过"),
    AUDITING("D", "审核中"),
    AUDITNOTPASS("E", "审核不通过"),
    DISCARD("F", "已废弃"),
    REJECTTOSUBMIT("G", "待重新提交"),
    NOCHECK("H", "无需审核");

    private final String value;
    private final String text;

    InductionStatusEnum(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    /**
     * 状态的展示文本，未知状态为空串
     */
    public static String getText(String value) {
        for (InductionStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status.text;
            }
        }
        return "";
    }
}
