package kd.tsc.tsrsc.common.constants.offernotice;

/**
 * 通知分组面板
 * The candidate group ("recp") and the check-in group ("inte") of the notice bill, each with the
 * panel its channel pages go in, its expand and collapse toggles and its content panel.
 */
public final class InterviewGnerateMailEntity {
    /** 候选人通知 */
    public static final InterviewPageParamEntity APPFILE_PAGEPARAMENTITY = create("msgrecpflex", "recp");

    /** 报到人通知 */
    public static final InterviewPageParamEntity CHECKIN_PAGEPARAMENTITY = create("msginteflex", "inte");

    private InterviewGnerateMailEntity() {
    }

    private static InterviewPageParamEntity create(String targetFlex, String group) {
        InterviewPageParamEntity entity = new InterviewPageParamEntity();
        entity.setTargetFlex(targetFlex);
        entity.setFlexUnflod(group + "flexanspan");
        entity.setFlexCollapse(group + "flexupspan");
        entity.setTargetKey("flexmsg" + group);
        return entity;
    }
}
