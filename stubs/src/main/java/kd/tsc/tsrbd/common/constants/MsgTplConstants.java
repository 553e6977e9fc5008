/*
 * Stand-in for the sister base-data module's message channel constants: the primary keys of the
 * system email and SMS channels (tsrbd_msgchannel).
 */
package kd.tsc.tsrbd.common.constants;

public final class MsgTplConstants {
    public static final Long EMAIL_CHANNEL_PRIMARY_KEY = 1010L;
    public static final Long SMS_CHANNEL_PRIMARY_KEY = 1020L;

    private MsgTplConstants() {
    }
}
