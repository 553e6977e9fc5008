/*
 * Runs the job-intention tab. Modify enters edit and hides the edit button, and cancel asks once.
 * Save returns to view, refreshes and stamps the file. A refused save keeps the edit unstored, and
 * the form opened alone shows the stored value.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class IntentionEditPluginTest {
    @Test
    void modifyEntersEditCancelAsksAndSaveReturnsToViewAndStampsTheFile() {
        List<String> lines = Scenarios.run("intention_edit.json");
        int modify = lines.indexOf("[tsrsc_intention] op modify_donothing: cancelled");
        assertEquals(Arrays.asList("[tsrsc_intention] status EDIT", "[tsrsc_intention] visible false: attedit"),
                lines.subList(modify - 2, modify));
        assertEquals(1, Scenarios.count(lines, "[tsrsc_intention] confirm close_confirm"));
        int save = lines.indexOf("[tsrsc_intention] op save: success");
        // The three lines after save are view status, refresh, and the edit button shown again.
        assertEquals(Arrays.asList("[tsrsc_intention] status VIEW", "[tsrsc_intention] op refresh: success",
                "[tsrsc_intention] visible true: attedit"), lines.subList(save + 1, save + 4));
        assertTrue(lines.contains("store tsrsc_intention 30: {\"id\":30,\"candidate\":1,\"salary\":\"9000\"}"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
        List<String> refused = Scenarios.run("intention_save_refused.json");
        // A refused save still shows salary 9000 in the data but never stamps the application
        // file.
        Scenarios.has(refused, "data tsrsc_intention: {\"id\":30,\"candidate\":1,\"salary\":\"9000\"}");
        assertEquals(0, Scenarios.count(refused, "store tsrsc_appfilesocial"));
        // Opened alone, the form shows the stored salary 8000.
        Scenarios.has(Scenarios.run("intention_alone.json"), "data tsrsc_intention: {\"id\":30,\"candidate\":1,\"salary\":\"8000\"}");
    }
}
