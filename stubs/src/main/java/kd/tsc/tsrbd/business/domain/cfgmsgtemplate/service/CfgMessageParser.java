/*
 * Stand-in for the sister base-data module's message parser: replaces each [label] of a template
 * whose label names a variable (labelVarMap: label to variable id) and whose value the params hold
 * (keyed by the variable id); other brackets stay as written.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CfgMessageParser {
    private static final Pattern LABEL = Pattern.compile("\\[([^\\[\\]]+)]");

    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labelVarMap) {
        if (template == null) {
            return null;
        }
        Matcher matcher = LABEL.matcher(template);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String variableId = labelVarMap.get(matcher.group(1));
            String text = variableId != null && params.containsKey(variableId)
                    ? format(String.valueOf(params.get(variableId))) : matcher.group();
            matcher.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** How a value is written into the message; as it is here. */
    protected String format(String value) {
        return value;
    }
}
