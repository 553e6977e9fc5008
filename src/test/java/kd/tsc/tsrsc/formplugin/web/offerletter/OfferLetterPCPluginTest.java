/*
 * Drives the PC offer letter page through scenario files and checks the lines it showed: accepting
 * a sent notice, refusing it, and the tips for an expired or unsent notice, where a failed
 * validation cancels accept before any confirmation.
 */
package kd.tsc.tsrsc.formplugin.web.offerletter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferLetterPCPluginTest {
    private static final String P = "[tsrsc_offerletter] ";

    @Test
    void aSentNoticeShowsTheLetterAndAcceptRunsAfterConfirmation() {
        List<String> lines = Scenarios.run("offerletter_pc.json");
        // The data line is the page's own parameter: notice 31 and the time its link expires.
        has(lines, P + "html htmlap: <p>张三您好</p>", P + "visible true: flexpanelap", P + "visible true: btnflex",
                P + "confirm accept: 该操作后不可撤销或变更，确认接受录用吗？", P + "op accept: success", P + "visible true: flexpanelapj",
                "data tsrsc_offerletter: {\"noticeId\":\"31\",\"invaliddate\":\"2099-12-31 18:00:00\"}");
        // Accept reaches the server exactly once, as a validate-only call under app tsrsc.
        assertEquals(1, Scenarios.count(lines, "[server] op accept on tsrsc_offerletter [null] {\"currbizappid\":\"tsrsc\",\"onlyvalidate\":\"true\""));
    }

    @Test
    void refusingHidesTheAttachments() {
        has(Scenarios.run("offerletter_pc_refuse.json"), P + "visible true: flexpanelapk",
                P + "field attachmentfield v: [{\"id\":1,\"name\":\"offer.pdf\",\"visible\":\"000\"}]");
    }

    @Test
    void anExpiredOrUnsentNoticeShowsOnlyATipAndFailedValidationAsksNothing() {
        has(Scenarios.run("offerletter_pc_l.json"), P + "text labelap: 录用通知书已失效，该链接无法访问！", P + "visible true: tipflex");
        List<String> draft = Scenarios.run("offerletter_pc_draft.json");
        has(draft, P + "text labelap: 当前没有可供查询的录用通知书，请检查链接地址或咨询HR",
                P + "operation result: failed [通知已回复]", P + "op accept: cancelled");
        // No line containing confirm proves the failed validation stopped accept before the
        // confirmation was asked.
        assertEquals(0, Scenarios.count(draft, "confirm"));
    }
}
