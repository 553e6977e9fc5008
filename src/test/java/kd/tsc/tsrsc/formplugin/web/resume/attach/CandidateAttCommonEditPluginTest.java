/*
 * Adds a record in each resume detail form. Each must reach view status and store with candidate
 * 1. The certificate form's single failed save keeps it out of view before it closes, and the
 * application file is stamped.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CandidateAttCommonEditPluginTest {
    @Test
    void eachDetailFormGetsTheCandidateAndAfterASuccessfulSaveIsInViewAndStampsTheFile() {
        List<String> lines = Scenarios.run("resume_detail_add.json");
        String[] forms = {"caneduexp", "canprework", "canprojectexp", "canlgability", "rsmprosk", "canocpqual"};
        for (String form : forms) {
            assertTrue(lines.contains("[tsrsc_" + form + "] status VIEW"), form);
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_" + form + " ") && l.contains("\"candidate\":1")), form);
        }
        assertEquals(1, Scenarios.count(lines, "[tsrsc_cancre] op save: failed"));
        assertFalse(lines.contains("[tsrsc_cancre] status VIEW"));
        assertTrue(lines.contains("[tsrsc_cancre] closed"));
        // No close prompt appears, because the prefilled candidate does not count as a user
        // change.
        assertEquals(0, Scenarios.count(lines, "ask before closing"), "the candidate is filled in unchanged");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }
}
