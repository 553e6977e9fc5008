/*
 * Drives the candidate resume form through its scenarios: switching between edit and view, saving
 * or cancelling, editing attachments, the offer flow, and the application file that embeds the
 * candidate. The checks use exact log lines, their position relative to an operation line, and
 * counts, so the order of UI events matters.
 */
package kd.tsc.tsrsc.formplugin.web.resume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CandidateBaseEditPluginTest {
    @Test
    void editModeSurvivesRefreshDetailFormsReloadTheCandidateAndSaveOrCancelReturnToView() {
        List<String> lines = Scenarios.run("candidate_edit.json");
        // Only status changes are kept: one move into edit, then two back to view.
        assertEquals(Arrays.asList("[tsrsc_candidate] status now EDIT", "[tsrsc_candidate] status now VIEW",
                "[tsrsc_candidate] status now VIEW"),
                lines.stream().filter(l -> l.contains("status now")).collect(Collectors.toList()));
        // indexOf returns the first match, and the very next line must enable the attachment
        // panel. The panel therefore opens as soon as the form enters edit.
        int modify = lines.indexOf("[tsrsc_candidate] status EDIT");
        assertEquals("[tsrsc_candidate] enable true: attachmentpanelap", lines.get(modify + 1));
        // A detail form opens as a modal in edit, gets the candidate id as a parameter, and
        // reports back under its own form id.
        assertTrue(lines.contains("[tsrsc_candidate] show form tsrsc_canprework Modal EDIT params {\"candidateId\":1}"
                + " callback tsrsc_canprework"));
        assertTrue(lines.contains("[tsrsc_appfilesocial] op refresh: success"));
        // The close prompt is expected exactly twice, each time after unsaved changes.
        assertEquals(2, Scenarios.count(lines, "[tsrsc_candidate] confirm close_confirm: 检测到您有更改内容，是否不保存直接退出？"
                + "若不保存，将丢失这些更改。 buttons [直接退出, 返回编辑]"));
        // The age is derived from today, so the expectation follows the clock. Period.getYears
        // counts only full years, so the day before the birthday still gives the lower age.
        int age = Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears();
        assertTrue(lines.contains("data tsrsc_candidate: {\"id\":1,\"name\":\"Li Lei\",\"unitname\":\"Acme\",\"position\":\"Dev\","
                + "\"birthday\":\"1990-06-15 00:00:00\",\"age\":" + age + "}"));
        // Saving the candidate also stores the application file stamped with modifier 7.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
        // When the save is refused, the form stays in edit and the application file is never
        // refreshed.
        List<String> refused = Scenarios.run("candidate_save_refused.json");
        assertTrue(refused.contains("[tsrsc_candidate] status now EDIT"));
        assertEquals(0, Scenarios.count(refused, "[tsrsc_appfilesocial] op refresh"));
        // A candidate form without the attachment panel still returns to view and stores only its
        // own fields.
        Scenarios.has(Scenarios.run("candidate_alone.json"), "[candidate_without_panel] status now VIEW",
                "store candidate_without_panel 1: {\"id\":1,\"name\":\"Han Meimei\"}");
    }

    @Test
    void attachmentSaveStoresNewFilesDropsRemovedOnesAndWaitsForUploads() {
        List<String> lines = Scenarios.run("candidate_attachments.json");
        // The upload-in-progress tip appears twice, and each time it holds back the action until
        // the upload ends.
        assertEquals(2, Scenarios.count(lines, "[tsrsc_candidate] tip: 附件上传中，请稍后再试。"));
        assertEquals(2, Scenarios.count(lines, "[tsrsc_candidate] success: 保存成功。"));
        String c = "[tsrsc_candidate] ";
        int modify = lines.indexOf(c + "op attment_modify: success");
        int cancel = lines.indexOf(c + "op attment_cancel: success");
        // subList's end is exclusive, so this is exactly the three lines after modify: save and
        // cancel shown, modify hidden, panel enabled. The cancel check below expects all three
        // reversed.
        assertEquals(Arrays.asList(c + "visible true: attment_save,attment_cancel", c + "visible false: attment_modify",
                c + "enable true: attachmentpanelap"), lines.subList(modify + 1, modify + 4));
        assertEquals(Arrays.asList(c + "visible false: attment_save,attment_cancel", c + "visible true: attment_modify",
                c + "enable false: attachmentpanelap"), lines.subList(cancel + 1, cancel + 4));
        assertTrue(lines.contains("store bos_attachment 100001: deleted"));
        // Deleted attachments are filtered out, leaving the newly added file. Exactly one must be
        // stored, under the tenant attachment path, with creator 7.
        List<String> stored = lines.stream().filter(l -> l.startsWith("store bos_attachment") && !l.endsWith("deleted"))
                .collect(Collectors.toList());
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).contains("\"name\":\"cv.pdf\",\"url\":\"/tenant/account/attachments/"), stored.get(0));
        assertTrue(stored.get(0).contains("\"creator\":7"), stored.get(0));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }

    @Test
    void offerFlowHidesEditingAcrossTheResume() {
        List<String> lines = Scenarios.run("resume_offer_flow.json");
        // A single log line lists every editing control hidden on the main form, and
        // add_canprework appears in it twice.
        assertTrue(lines.contains("[tsrsc_candidate] visible false: mainedit,advconbaritemap2,add_canprework,add_caneduexp,"
                + "add_canprework,add_canprojectexp,add_canocpqual,add_canlgability,add_rsmprosk,add_cancre,attment_modify,"
                + "attment_save,attment_cancel"));
        assertTrue(lines.contains("[tsrsc_caneduexp_list] visible false: kdtest_buttonap1,kdtest_buttonap"));
        assertTrue(lines.contains("[tsrsc_cancontactinfo] visible false: attedit"));
        assertTrue(lines.contains("[tsrsc_intention] visible false: attedit"));
        // These rows come from the same offer-flow run, so hiding the editing controls leaves the
        // isshow and isuntilnow flag cells as listed.
        assertTrue(lines.contains("[tsrsc_caneduexp_list] cell isshow row 0: 0"));
        assertTrue(lines.contains("[tsrsc_caneduexp_list] cell isuntilnow row 0: 1"));
        assertTrue(lines.contains("[tsrsc_caneduexp_list] cell isuntilnow row 1: 0"));
        assertTrue(lines.contains("[tsrsc_canprojectexp_list] cell isuntilnow row 0: 1"));
    }

    @Test
    void theApplicationFileShowsItsCandidatesOwnResumeAndSavesItsContactInfo() {
        List<String> lines = Scenarios.run("appfile_candidate_resume.json");
        // Each detail list is filtered by candidate 20, the application file's own candidate. The
        // contact info edited in the tab is stored back under id 30.
        Scenarios.has(lines, "[tsrsc_appfilesocial] embed tsrsc_candidate in candidateap",
                "[tsrsc_caneduexp_list] rows [40] filters [candidate = 20]", "[tsrsc_canprework_list] rows [43] filters [candidate = 20]",
                "[tsrsc_canprojectexp_list] rows [44] filters [candidate = 20]", "[tsrsc_cancre_list] rows [46] filters [candidate = 20]",
                "[tsrsc_canlgability_list] rows [48] filters [candidate = 20]", "[tsrsc_canocpqual_list] rows [50] filters [candidate = 20]",
                "[tsrsc_rsmprosk_list] rows [52] filters [candidate = 20]",
                "data tsrsc_intention: {\"id\":36,\"candidate\":20,\"salary\":\"8000\"}",
                "data tsrsc_cancontactinfo: {\"id\":30,\"candidate\":20,\"phone\":\"13800000000\"}",
                "store tsrsc_cancontactinfo 30: {\"id\":30,\"candidate\":20,\"phone\":\"13700000000\"}");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }
}
