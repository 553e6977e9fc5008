/*
 * Checks the exam tab of an application file. Modify hides the edit button and enables the exam
 * attachment panel, cancel is refused while an upload runs, and save stores the exam, its files
 * and a stamp on the file. A refused save must leave the form out of view and the file untouched.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class ExamEditPluginTest {
    @Test
    void examTabEditsItsPanelRefusesCancelDuringAnUploadAndStoresItsFilesAndStampsTheFileOnSave() {
        List<String> lines = Scenarios.run("exam_edit.json");
        int modify = lines.indexOf("[tsrsc_exam] op modify_donothing: success");
        // The edit button is hidden before modify logs success, and the panel is enabled after it.
        assertTrue(lines.indexOf("[tsrsc_exam] visible false: attedit") < modify);
        assertTrue(lines.indexOf("[tsrsc_exam] enable true: examtest") > modify);
        assertTrue(lines.contains("[tsrsc_exam] tip: 附件上传中，请稍后再试。"));
        assertTrue(lines.contains("[tsrsc_exam] op btncancel: cancelled"));
        int save = lines.indexOf("[tsrsc_exam] op save: success");
        // Searching only from the save line on proves the panel is disabled after saving, not
        // earlier.
        assertTrue(lines.subList(save, lines.size()).contains("[tsrsc_exam] enable false: examtest"));
        assertTrue(lines.contains("store tsrsc_exam 100001: {\"appfile\":1,\"id\":100001}"));
        assertTrue(lines.contains("[tsrsc_exam] attachments examtest: test.pdf rc-upload-1, notes.pdf rc-upload-2"));
        // Each of the two uploaded files yields one line tying it to exam 100001 and the examtest
        // panel.
        assertEquals(2, Scenarios.count(lines, "{\"formid\":\"tsrsc_exam\",\"pk\":100001,\"panel\":\"examtest\""));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
        List<String> refused = Scenarios.run("exam_save_refused.json");
        assertEquals(0, Scenarios.count(refused, "[tsrsc_exam] status VIEW"));
        assertEquals(0, Scenarios.count(refused, "store tsrsc_appfilesocial"));
    }

    @Test
    void theExamTabShowsTheFilesStoredExamOrSavesANewOneForTheFile() {
        // An existing exam 60 is loaded for file 1, a new exam is stored against file 1, and the
        // form opened without a file shows empty data.
        assertTrue(Scenarios.run("appfile_exam_tab.json").contains("data tsrsc_exam: {\"id\":60,\"appfile\":1,\"score\":\"90\"}"));
        assertTrue(Scenarios.run("appfile_exam_new.json").stream()
                .anyMatch(l -> l.startsWith("store tsrsc_exam 1") && l.contains("{\"appfile\":1,\"score\":\"80\"")));
        assertTrue(Scenarios.run("exam_alone.json").contains("data tsrsc_exam: {}"));
    }
}
