/*
 * Runs the contact-info scenario inside an induction flow. The edit button is hidden as soon as
 * the form opens, a save returns to view and stamps the application file, and confirming the close
 * discards unsaved changes.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CanContactInfoEditPluginTest {
    @Test
    void inAnInductionFlowEditIsHiddenSaveStampsTheFileAndYesDiscardsChanges() {
        List<String> lines = Scenarios.run("contactinfo_edit.json");
        int save = lines.indexOf("[tsrsc_cancontactinfo] op save: success");
        // The hide must be the very line after opening in view, before anything else changes.
        assertEquals("[tsrsc_cancontactinfo] visible false: attedit", lines.get(lines.indexOf("[tsrsc_cancontactinfo] open VIEW") + 1));
        // The status change must directly follow a successful save.
        assertEquals("[tsrsc_cancontactinfo] status VIEW", lines.get(save + 1));
        // The form is refreshed twice in this scenario.
        assertEquals(2, Scenarios.count(lines, "[tsrsc_cancontactinfo] op refresh: success"));
        assertTrue(lines.contains("[tsrsc_cancontactinfo] confirm close_confirm: 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。"
                + " buttons [直接退出, 返回编辑]"));
        assertTrue(lines.contains("data tsrsc_cancontactinfo: {\"id\":20,\"candidate\":1,\"phone\":\"123\"}"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }
}
