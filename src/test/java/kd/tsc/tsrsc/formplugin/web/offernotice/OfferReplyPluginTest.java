package kd.tsc.tsrsc.formplugin.web.offernotice;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.count;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static kd.tsc.tsrsc.formplugin.web.offernotice.OfferNoticeBillEditTest.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferReplyPluginTest {
    @Test
    void replyToASentNoticeRecordsTheAnswerAndRefreshesTheNotice() {
        List<String> lines = Scenarios.run("offernotice_sent.json");
        has(lines, "[tsrsc_offernotice] show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":11,\"noticeId\":91} callback tsrsc_offerreply",
                "[tsrsc_offerreply] op ok: success", "[tsrsc_offernotice] visible true: auditstatusj",
                "[tsrsc_offernotice] success: 回复录用通知成功。", "[tsrsc_offerreply] closed",
                "store tsrsc_offer 41: {\"id\":41,\"appfile\":11,\"islatest\":\"1\",\"billno\":\"OF-1\",\"billstatus\":\"C\",\"isaccept\":true}");
        assertTrue(line(lines, "store tsrsc_offernotice 91").matches(".*\"billstatus\":\"J\".*\"answerperson\":7,\"answertime\":\"20\\d\\d-.*"));
    }

    @Test
    void replyIsRefusedUnlessTheLatestNoticeIsSent() {
        List<String> lines = Scenarios.run("offernotice_reply_refused.json");
        has(lines, "[tsrsc_offerreply] error: 请选择状态为“已发送”的录用通知单进行回复。", "[tsrsc_offerreply] op ok: cancelled");
        assertEquals(0, count(lines, "store "));
    }
}
