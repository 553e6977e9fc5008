/*
 * Drives the resume detail lists. Editing a row opens its form as a modal, and the candidate
 * reloads once the form closes. Deleting rows recomputes the candidate's job and degree fields. A
 * certificate added from the candidate appears in and then leaves the list.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CandidateAttCommonListPluginTest {
    @Test
    void editingARowOpensItsFormAsAModalAndReloadsTheCandidateWhenItCloses() {
        List<String> lines = Scenarios.run("caneduexp_edit.json");
        assertTrue(lines.contains("[tsrsc_caneduexp_list] show form tsrsc_caneduexp Modal EDIT pk 10 callback tsrsc_caneduexp"));
        // The list refresh must come after the edit form has closed.
        assertTrue(lines.indexOf("[tsrsc_caneduexp_list] op refresh: success") > lines.indexOf("[tsrsc_caneduexp] closed"));
        // The reloaded candidate takes its school and major from the edited education row.
        assertTrue(lines.contains("data tsrsc_candidate: {\"id\":1,\"name\":\"Li Lei\",\"graduateschool\":2,\"major\":\"Law\"}"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }

    /** Current jobs first, the later start among them; then the later end, no end last; then the name. */
    @Test
    void deletingRowsRecomputesTheCandidatesJobAndHighestDegreeFromTheRest() {
        List<String> lines = Scenarios.run("resume_list_delete.json");
        String head = "data tsrsc_candidate: {\"id\":1,\"name\":\"Li Lei\",";
        // There is one data line per deletion. For the first three, the next job by the ordering
        // above fills unitname and position. Once no job rows remain, those fields disappear.
        // Another education row then supplies school, major and education, and the last line shows
        // none left.
        assertEquals(Arrays.asList(
                head + "\"unitname\":\"Beta\",\"position\":\"Lead\",\"graduateschool\":3,\"major\":\"M\",\"education\":5}",
                head + "\"unitname\":\"Apex\",\"position\":\"PM\",\"graduateschool\":3,\"major\":\"M\",\"education\":5}",
                head + "\"unitname\":\"Delta\",\"position\":\"Ops\",\"graduateschool\":3,\"major\":\"M\",\"education\":5}",
                head + "\"graduateschool\":3,\"major\":\"M\",\"education\":5}",
                head + "\"graduateschool\":7,\"major\":\"CS\",\"education\":8}",
                "data tsrsc_candidate: {\"id\":1,\"name\":\"Li Lei\"}"),
                lines.stream().filter(l -> l.startsWith("data ")).collect(Collectors.toList()));
        // Each of the six deletions saves the candidate through the server with the same two
        // option flags.
        assertEquals(6, Scenarios.count(lines, "[server] op save on tsrsc_candidate [1] {\"ishasright\":\"true\",\"isaddfromappfile\":\"true\"}: success"));
        assertTrue(lines.contains("store tsrsc_candidate 1: {\"id\":1,\"name\":\"Li Lei\"}"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }

    @Test
    void aCertificateAddedFromTheCandidateIsListedWhenItsFormClosesAndDeletedFromTheList() {
        List<String> lines = Scenarios.run("appfile_candidate_cancre.json");
        int closed = lines.indexOf("[tsrsc_cancre] closed");
        // closed > 0 proves the close was logged. Only after it does the list show the new
        // certificate 100001 alongside 46.
        assertTrue(closed > 0 && lines.indexOf("[tsrsc_cancre_list] rows [46, 100001] filters [candidate = 20]") > closed);
        // After deletion, the list shows only 46 again, and exactly once.
        assertEquals(1, Scenarios.count(lines.subList(closed, lines.size()), "[tsrsc_cancre_list] rows [46] filters [candidate = 20]"));
        assertEquals(0, Scenarios.count(lines, "store tsrsc_cancre"));
    }
}
