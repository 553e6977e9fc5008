/*
 * Stand-in for the sister base-data module's parser helper: the email subject is plain text.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

public final class CfgMsgParserBizHelper {
    private CfgMsgParserBizHelper() {
    }

    public static Object parseEmailTheme(String title, Map<String, String> labelVarMap, Map<String, Object> params) {
        return new SmsMessageParser().parseMessage(title, params, labelVarMap);
    }
}
