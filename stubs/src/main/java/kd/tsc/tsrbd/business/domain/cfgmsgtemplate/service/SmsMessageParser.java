/*
 * Stand-in for the sister base-data module's SMS parser: an SMS is plain text, so values are
 * written as they are.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

public class SmsMessageParser extends CfgMessageParser {
}
