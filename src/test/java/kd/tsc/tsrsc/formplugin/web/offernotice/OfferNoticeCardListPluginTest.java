/*
 * Runs the offer-notice card scenario and checks the log for the expected cell values. Each _temp
 * helper column should read 1 when its source field on that row has a value and 0 when it does
 * not, and row 1 should also show its bill number.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferNoticeCardListPluginTest {
    @Test
    void helperColumnsShowWhetherTheSourceFieldHasAValue() {
        List<String> lines = Scenarios.run("offernotice_card_package.json");
        // Row 0 has send and expiry values but no reply, and row 1 is the reverse, so a column
        // mapped to the wrong source fails at least one cell.
        String[] expected = {
            "sendperson_temp row 0: 1", "sendtime_temp row 0: 1", "replayperson_temp row 0: 0",
            "replaytime_temp row 0: 0", "expiretime_temp row 0: 1", "sendperson_temp row 1: 0",
            "replayperson_temp row 1: 1", "replaytime_temp row 1: 1", "expiretime_temp row 1: 0", "billno row 1: N2"};
        for (String cell : expected) {
            // contains needs an exact whole-line match, and passing the cell text as the message
            // names the missing cell when the test fails.
            assertTrue(lines.contains("[tsrsc_offernotice_card] cell " + cell), cell);
        }
    }
}
