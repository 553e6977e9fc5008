/*
 * Checks that the get-synced-resume action on the sync record list opens its dialog as a modal in
 * add-new mode and then reports success.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class ResumeSyncRecordListPluginTest {
    @Test
    void getSyncResumeOpensTheDialogAsAModal() {
        List<String> lines = Scenarios.run("resumesyncrecord_getsyncresume.json");
        assertTrue(lines.contains("[tsrsc_resumesyncrecord_list] show form tsrsc_getsyncresume Modal ADDNEW"));
        assertTrue(lines.contains("[tsrsc_resumesyncrecord_list] success: 获取候选人成功。"));
    }
}
