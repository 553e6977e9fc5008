/*
 * Runs analysis scenarios for the resume-analysis form tsrsc_appfileanalysis, in single and batch
 * mode, and checks the lines shown. It checks tips text, the progress bar, whether the attachment
 * panel is enabled, the parent form's buttons, and what is stored or deleted. Scenarios.has
 * matches whole lines, Scenarios.count counts substrings, and indexOf comparisons fix the order of
 * events.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileAnalysisEditPulginTest {
    /**
     * Ends in a space, so ANA plus the message must equal a full shown line.
     */
    private static final String ANA = "[tsrsc_appfileanalysis] ";

    @Test
    void singleModeParsesTheCandidatesStoredResumeAndRestoresTheParentsButtons() {
        List<String> lines = Scenarios.run("analysis_single.json");
        Scenarios.has(lines, ANA + "attachments attachmentpanelap: old.txt u1", ANA + "text tips: 简历解析中...",
                ANA + "enable false: attachmentpanelap", "[tsrsc_appfilesocial] visible false: aiattsave,attcancel",
                ANA + "text tips: 简历解析成功", "[tsrsc_appfilesocial] visible true: aiattsave,attcancel");
        // Requires the progress bar to reach 1 before the parent form reports 解析完成.
        assertTrue(lines.indexOf(ANA + "progress progressbarap: 1") < lines.indexOf("[tsrsc_appfilesocial] success: 解析完成"));
        // The stored tsrsc_rsmanalysis record must carry status "1" and the parsed phone number,
        // and the whole line list serves as the failure message.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_rsmanalysis") && l.contains("\"status\":\"1\"")
                && l.contains("13800000000")), lines.toString());
    }

    @Test
    void singleModeReportsAFailedParseOnceStopsAndDropsResultsAndRemovedFiles() {
        List<String> lines = Scenarios.run("analysis_single_errors.json");
        // The failure is shown exactly once even though the progress bar reaches 1 twice.
        assertEquals(1, Scenarios.count(lines, ANA + "error: 数据解析失败"));
        assertEquals(2, Scenarios.count(lines, ANA + "progress progressbarap: 1"));
        // Re-embedding passes isbatch "0" for single mode and rsmId as a string, and the results
        // of record 9 and file 8 are deleted.
        Scenarios.has(lines, ANA + "text tips: 简历解析失败", ANA + "success: 解析终止成功。", ANA + "text tips: 简历解析终止",
                "[tsrsc_appfilesocial] embed tsrsc_appfileanalysis in embedformap params {\"isbatch\":\"0\",\"rsmId\":\"5\"}",
                ANA + "tip: 请先上传附件。", "store tsrsc_rsmanalysis 9: deleted", "store bos_attachment 8: deleted");
        // The deletion of record 9 is the only tsrsc_rsmanalysis store line, so no parse result is
        // saved.
        assertEquals(1, Scenarios.count(lines, "store tsrsc_rsmanalysis"));
    }

    @Test
    void aFailedSaveOfTheResultsShowsItsErrorInSingleAndBatchMode() {
        // Both single and batch scenarios must show the database error and the failed tip and
        // never reach 解析完成.
        for (String scenario : new String[]{"analysis_save_failed.json", "analysis_batch_save_failed.json"}) {
            List<String> lines = Scenarios.run(scenario);
            Scenarios.has(lines, ANA + "error: 数据库繁忙", ANA + "text tips: 简历解析失败");
            assertEquals(0, Scenarios.count(lines, "解析完成"));
        }
    }

    @Test
    void stoppingASingleParseWhileTheServiceWorksDiscardsItsResult() {
        List<String> lines = Scenarios.run("analysis_stop_single.json");
        Scenarios.has(lines, ANA + "success: 解析终止成功。", ANA + "progress progressbarap stopped");
        // Stopping leaves no analysis save, no overwrite confirm and no candidate write, and only
        // cv.txt is stored in the origresume panel.
        assertEquals(0, Scenarios.count(lines, "[server] op save on tsrsc_rsmanalysis"));
        assertEquals(0, Scenarios.count(lines, "confirm ai_save_confirm"));
        assertEquals(0, Scenarios.count(lines, "store tsrsc_candidate"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store bos_attachment") && l.contains("\"panel\":\"origresume\"")
                && l.contains("cv.txt")), lines.toString());
    }

    @Test
    void batchModeReportsFailedPartialAndFullSuccessAndHoldsTheDialogsOk() {
        List<String> lines = Scenarios.run("analysis_batch.json");
        Scenarios.has(lines, ANA + "text tips: 简历解析失败", ANA + "text tips: 简历解析部分失败", ANA + "text tips: 简历解析成功",
                ANA + "tips tips: 解析失败的候选人仍可保存，原始简历附件名称将暂时作为候选人姓名，后续可在简历中修改。解析失败数据：b.txt");
        // The batch dialog's btnok is disabled and re-enabled three times, once for each of the
        // failed, partial and full outcomes.
        assertEquals(3, Scenarios.count(lines, "[tsrsc_appfilebatch] enable false: btnok"));
        assertEquals(3, Scenarios.count(lines, "[tsrsc_appfilebatch] enable true: btnok"));
    }
}
