/*
 * Checks saving the sync-resume form through two scenario logs. For the system named in the tip,
 * an applicant ID that is not all digits shows the tip once and cancels that save. A later valid
 * save succeeds, shows a success message on the parent record list, refreshes that list and sends
 * it a form action. For any other system no digit check runs, and a failed save sends nothing to
 * the parent.
 */
package kd.tsc.tsrsc.formplugin.web.datasync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class GetSyncResumeFormPluginTest {
    private static final String TIP = "tip: Moka生态系统的候选人应聘ID只能输入数字。";

    @Test
    void mokaIdsMustBeDigitsAndSuccessReportsToTheParent() {
        List<String> lines = Scenarios.run("getsyncresume_save.json");
        assertEquals(1, Scenarios.count(lines, TIP));
        assertTrue(lines.contains("[tsrsc_getsyncresume] op save: cancelled"));
        assertTrue(lines.contains("[tsrsc_getsyncresume] op save: success"));
        assertTrue(lines.contains("[tsrsc_resumesyncrecord_list] success: 获取候选人成功。"));
        assertTrue(lines.contains("[tsrsc_resumesyncrecord_list] op refresh: success"));
        assertTrue(lines.contains("[tsrsc_getsyncresume] send form action to tsrsc_resumesyncrecord_list"));
        // Exactly one store of the form, which shows that the cancelled attempt wrote nothing.
        assertTrue(Scenarios.count(lines, "store tsrsc_getsyncresume") == 1);
    }

    @Test
    void otherSystemsAreNotCheckedAndAFailedSaveReportsNothing() {
        List<String> lines = Scenarios.run("getsyncresume_other_system.json");
        assertEquals(0, Scenarios.count(lines, TIP));
        assertTrue(lines.contains("[tsrsc_getsyncresume] op save: failed 同步失败"));
        assertEquals(0, Scenarios.count(lines, "[tsrsc_resumesyncrecord_list] success"));
        assertEquals(0, Scenarios.count(lines, "op refresh"));
    }
}
