/*
 * Turns offer application and offer notice status codes into display text, and getValue returns
 * that text, not a code. Codes A to G match InductionStatusEnum, but H here means 待发送, not 无需审核. A
 * null or unknown code gives "".
 */
package kd.tsc.tsrsc.common.enums;

/**
 * 应聘档案上展示的录用申请单、录用通知单单据状态
 */
public enum AppFileEnum {
    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDITPASS("C", "审核通过"),
    AUDITING("D", "审核中"),
    AUDITNOTPASS("E", "审核不通过"),
    DISCARD("F", "已废弃"),
    REJECTTOSUBMIT("G", "待重新提交"),
    TOSEND("H", "待发送"),
    SENT("I", "已发送"),
    ACCEPTED("J", "已接受"),
    REFUSED("K", "已拒绝"),
    INVALID("L", "已失效");

    private final String code;
    private final String text;

    AppFileEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * 单据状态的展示文本，未知状态为空串
     */
    public static String getValue(String code) {
        for (AppFileEnum status : values()) {
            if (status.code.equals(code)) {
                return status.text;
            }
        }
        return "";
    }
}
