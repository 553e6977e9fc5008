/*
 * Checks the offer notice bill. A sent notice shows its status and toolbar, asks before resending
 * or invalidating, refuses modify and takes a reply. The workflow redirects the creator of a
 * sent-back notice to a blank page. Save and submit gather the channel pages and the letter into
 * entry rows, and a validation error stops the save. line and code are also used by the
 * message-channel test.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.count;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferNoticeBillEditTest {
    private static final String N = "[tsrsc_offernotice] ";

    /** The first line that starts with the text. */
    static String line(List<String> lines, String start) {
        // When nothing matches it returns a marker starting with "none: " rather than null, so a
        // following contains or matches fails with a readable value.
        return lines.stream().filter(l -> l.startsWith(start)).findFirst().orElse("none: " + start);
    }

    /** The verify code of the notice, decoded. */
    static String code(List<String> lines) {
        // Takes the maincode value from the first notice data line; the captured value ends at the
        // next quote.
        Matcher code = Pattern.compile("\"maincode\":\"([^\"]+)\"").matcher(line(lines, "data tsrsc_offernotice"));
        assertTrue(code.find());
        // The logged code is Base64, and the bytes are turned into text with the platform's
        // default charset.
        return new String(Base64.getDecoder().decode(code.group(1)));
    }

    @Test
    void sentNoticeShowsItsStateAsksBeforeResendingAndInvalidatingRefusesModifyAndTakesAReply() {
        List<String> lines = Scenarios.run("offernotice_sent.json");
        has(lines, N + "open VIEW caption: 录用通知单-张三", N + "visible true: auditstatusi",
                N + "visible true: bar_sendnotice,bar_answernotice,bar_invalidnotice", N + "visible true: sendorlabel,sendtimelabel",
                N + "error: 请选择状态为“暂存/待重新提交”的录用通知单进行修改。",
                N + "confirm sendnoticeConfirm: 已发送过录用通知，确认再次发送吗？", N + "op sendnotice: success",
                N + "confirm invalidnoticeConfirm: 确认将录用通知单置为失效吗？", N + "op noticeinvalid: cancelled",
                N + "show form tsrsc_appfilesocial MainNewTabPage VIEW pk 11 params {\"fromoffernotice\":\"\",\"SOURCE\":\"WF\"}",
                N + "closed",
                N + "show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":11,\"noticeId\":91} callback tsrsc_offerreply",
                "[tsrsc_offerreply] op ok: success", N + "visible true: auditstatusj", N + "success: 回复录用通知成功。",
                "[tsrsc_offerreply] closed",
                "store tsrsc_offer 41: {\"id\":41,\"appfile\":11,\"islatest\":\"1\",\"billno\":\"OF-1\",\"billstatus\":\"C\",\"isaccept\":true}");
        // The answerer labels are shown only after the reply dialog's ok succeeds.
        assertTrue(lines.indexOf(N + "visible true: answerorlabel,answertimelabel") > lines.indexOf("[tsrsc_offerreply] op ok: success"),
                "the answerer is shown once there is a reply");
        // The stored reply has status J, answerer 7 and an answer time starting with a year 20xx.
        assertTrue(line(lines, "store tsrsc_offernotice 91").matches(".*\"billstatus\":\"J\".*\"answerperson\":7,\"answertime\":\"20\\d\\d-.*"));
        assertEquals(0, count(lines, "ask before closing"));
    }

    @Test
    void workflowCentreSendsTheCreatorOfASentBackNoticeToABlankPage() {
        has(Scenarios.run("offernotice_wf.json"), N + "open VIEW caption: 录用通知单-张三",
                N + "show form tsrsc_offer_emptynew MainNewTabPage ADDNEW", "[wf_task] closed", N + "send form action to wf_task");
    }

    @Test
    void saveAndSubmitGatherThePagesAndTheLetterAfterConfirmingAFailedOfferAndAnEmptyLetter() {
        List<String> lines = Scenarios.run("offernotice_save.json");
        // Two confirmations, one for the failed offer and one for the empty letter, each cancel a
        // submit first, which is why two cancelled submits are counted.
        has(lines, N + "confirm newNoticeNoPassConfirm: 候选人录用审批未通过（编号：OF-2），确认新增录用通知吗？",
                N + "confirm offerletter_confirm: 录用通知书内容为空，确认提交吗？", N + "op submit: success", N + "op refresh: success",
                "[tsrsc_offermsgchannel] status VIEW");
        String stored = line(lines, "store tsrsc_offernotice");
        // Each channel page becomes an entry row with its channelid and category, here email 5
        // with title, body, attachments and recipients.
        assertTrue(stored.contains("\"entryentity\":[{\"channelid\":5,\"category\":\"email\",\"emailtitle\":\"录用通知\","
                + "\"emailtempcontext_tag\":\"<p>您好</p>\",\"attachmentfield\":[],\"noticetype\":\"1\",\"emailrecentry\":"
                + "[{\"emailrecipient\":\"zs@x.com\""), stored);
        assertTrue(stored.contains("{\"channelid\":6,\"category\":\"shortMsg\",\"smstempcontext\":\"您好\""), stored);
        assertTrue(stored.contains("\"smsrecipiententry\":[{\"smsrecipient\":\"13800000000\""), stored);
        assertEquals(2, count(lines, N + "op submit: cancelled"));
        // The letter is stored as the raw template, with its bracketed variable left unfilled.
        assertTrue(stored.contains("\"offerlettercontent_tag\":\"[姓名]\""), stored);
    }

    @Test
    void aNewNoticeWithoutAnApplicationFileOpensWithItsChannelPanels() {
        has(Scenarios.run("offernotice_noappfile.json"), N + "open ADDNEW", N + "visible true: flexmsgrecp", N + "visible true: flexmsginte");
    }

    @Test
    void validateOnlySaveErrorsStopTheSave() {
        List<String> lines = Scenarios.run("offernotice_invalid.json");
        has(lines, N + "operation result: failed [失效日期必填]", N + "op save: cancelled");
        // A failed validate-only save leaves nothing stored.
        assertEquals(0, count(lines, "store tsrsc_offernotice"));
    }
}
