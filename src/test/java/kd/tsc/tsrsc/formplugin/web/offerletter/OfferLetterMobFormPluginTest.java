/*
 * Runs the mobile offer letter page through three scenario files and checks the lines it showed: a
 * sent notice with its deadline, letter and refuse flow; a notice past its deadline; and one that
 * shows the no-notice tip.
 */
package kd.tsc.tsrsc.formplugin.web.offerletter;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferLetterMobFormPluginTest {
    /**
     * Each line the page shows starts with its form key in brackets, so M prefixes every expected
     * line.
     */
    private static final String M = "[tsrsc_offerlettermob] ";

    @Test
    void aSentNoticeShowsTheDeadlineAndRefuseRunsAfterConfirmation() {
        has(Scenarios.run("offerletter_mob.json"), M + "text deadline: 录用通知书将于2099-12-31 18:00:00失效，届时将无法通过该链接查看和恢复。",
                M + "html htmlap: <p>您好</p>", M + "visible true: btnflex", M + "confirm refuse: 该操作后不可撤销或更改，确认拒绝录用吗？",
                M + "op refuse: success", M + "visible true: flexpanelapk");
    }

    @Test
    void onlyThePastDeadlineExpiresTheMobilePage() {
        // The three control keys sit in one expected line, so they must be hidden by a single
        // visibility change.
        has(Scenarios.run("offerletter_mob_expired.json"), M + "text labelap: 录用通知书已失效，该链接无法访问！",
                M + "visible false: btnflex,flexpanelap4,flexpanelap");
        has(Scenarios.run("offerletter_mob_l.json"), M + "text labelap: 当前没有可供查询的录用通知书，请检查链接地址或咨询HR");
    }
}
