/*
 * Checks the interview-evaluation tab. Save returns the tab to view, the attachment panel opens
 * only while editing, and cancel is refused during an upload. The two files are tied to record 5,
 * and the application file is refreshed and stamped. A refused save leaves no view status and no
 * file store.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class InterviewevalEditPluginTest {
    @Test
    void evaluationTabEditsItsPanelRefusesCancelDuringAnUploadAndStoresItsFilesAndStampsTheFileOnSave() {
        List<String> lines = Scenarios.run("intervieweval_edit.json");
        int save = lines.indexOf("[tsrsc_intervieweval] op save: success");
        // These are the three lines right after save: view status, the edit button shown, and save
        // and cancel hidden.
        assertEquals(Arrays.asList("[tsrsc_intervieweval] status VIEW", "[tsrsc_intervieweval] visible true: attedit",
                "[tsrsc_intervieweval] visible false: save,btncancel"), lines.subList(save + 1, save + 4));
        assertTrue(lines.indexOf("[tsrsc_intervieweval] enable true: interveval") < save);
        // indexOf finds the first enable and lastIndexOf the last disable, so the panel is enabled
        // while editing and ends disabled after the save.
        assertTrue(lines.lastIndexOf("[tsrsc_intervieweval] enable false: interveval") > save);
        assertTrue(lines.contains("[tsrsc_intervieweval] op btncancel: cancelled"));
        assertTrue(lines.contains("[tsrsc_appfilesocial] op refresh: success"));
        assertTrue(lines.contains("data tsrsc_intervieweval: {\"id\":5,\"candidate\":2}"));
        assertTrue(lines.contains("[tsrsc_intervieweval] attachments interveval: eval.pdf rc-upload-1, notes.pdf rc-upload-2"));
        assertEquals(2, Scenarios.count(lines, "{\"formid\":\"tsrsc_intervieweval\",\"pk\":5,\"panel\":\"interveval\""));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
        List<String> refused = Scenarios.run("intervieweval_save_refused.json");
        assertEquals(0, Scenarios.count(refused, "[tsrsc_intervieweval] status VIEW"));
        assertEquals(0, Scenarios.count(refused, "store tsrsc_appfilesocial"));
    }

    @Test
    void theApplicationFileHandsItsCandidateToTheEvaluationTab() {
        List<String> lines = Scenarios.run("appfile_intervieweval_tab.json");
        // The evaluation tab's data must carry candidate 2, taken from the application file.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("data tsrsc_intervieweval:") && l.contains("\"candidate\":2")));
    }
}
