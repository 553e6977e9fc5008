package kd.tsc.tsrsc.formplugin.web.offernotice;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.count;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

/** A reply to a sent notice is tested with the notice (OfferNoticeBillEditTest), which runs that scenario. */
class OfferReplyPluginTest {
    @Test
    void replyIsRefusedUnlessTheLatestNoticeIsSent() {
        List<String> lines = Scenarios.run("offernotice_reply_refused.json");
        has(lines, "[tsrsc_offerreply] error: 请选择状态为“已发送”的录用通知单进行回复。", "[tsrsc_offerreply] op ok: cancelled");
        assertEquals(0, count(lines, "store "));
    }
}
