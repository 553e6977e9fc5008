/*
 * Stand-in for the sister base-data module's e-mail parser: an e-mail body is HTML, so the values
 * written into it are escaped.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

public class EmailMessageParser extends CfgMessageParser {
    @Override
    protected String format(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
