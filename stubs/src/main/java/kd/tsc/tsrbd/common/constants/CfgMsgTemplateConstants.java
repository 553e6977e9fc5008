/*
 * Stand-in for the sister base-data module's message-template constants.
 */
package kd.tsc.tsrbd.common.constants;

public final class CfgMsgTemplateConstants {
    /** The slide-out preview form of messages. */
    public static final String MSG_TEMPLATE_ENTITY2 = "tsrbd_msgtemplatepreview";

    private CfgMsgTemplateConstants() {
    }
}
