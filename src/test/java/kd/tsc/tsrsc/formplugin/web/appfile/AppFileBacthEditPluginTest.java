/*
 * Checks that batch import through tsrsc_appfilebatch creates exactly one tsrsc_appfilesocial
 * record and one origresume attachment per resume, under org 1 and position 11. It covers both the
 * plain upload panel and the AI panel.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileBacthEditPluginTest {
    @Test
    void plainPanelTurnsEachUploadedResumeIntoAnApplicationFileWithItsAttachment() {
        List<String> lines = Scenarios.run("appfile_batch.json");
        // The show-form line for the batch dialog must come after the ai panel turns visible and
        // before advconap does.
        int second = lines.indexOf("[tsrsc_appfilesocial_list] show form tsrsc_appfilebatch Modal ADDNEW params "
                + "{\"SELECT_ORG_ID\":\"1\"} callback tsrsc_modifymanager");
        assertTrue(second > lines.indexOf("[tsrsc_appfilebatch] visible true: ai"));
        assertTrue(lines.indexOf("[tsrsc_appfilebatch] visible true: advconap") > second);
        // The reloaded list must have three rows with id 1 last, and the regex accepts any ids for
        // the first two.
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\[tsrsc_appfilesocial_list] rows \\[\\d+, \\d+, 1].*")));
        for (String name : new String[]{"张三", "李四"}) {
            // Exactly one record and one attachment per name, and the attachment path must contain
            // "/" plus the name plus ".", which ties each file to its candidate.
            assertEquals(1, lines.stream().filter(l -> l.startsWith("store tsrsc_appfilesocial ")
                    && l.contains("{\"name\":\"" + name + "\"") && l.contains("\"org\":1,\"applposition\":11")).count());
            assertEquals(1, lines.stream().filter(l -> l.startsWith("store bos_attachment ")
                    && l.contains("\"panel\":\"origresume\"") && l.contains("/" + name + ".")).count());
        }
    }

    @Test
    void aiPanelTurnsEachParsedResumeIntoAnApplicationFileNamedAsParsedOrAsTheFile() {
        List<String> lines = Scenarios.run("appfile_batch_ai.json");
        // A parsed resume keeps the parsed name 王五, and an unparsed one falls back to its file
        // name b.
        for (String name : new String[]{"王五", "b"}) {
            assertEquals(1, lines.stream().filter(l -> l.startsWith("store tsrsc_appfilesocial ")
                    && l.contains("{\"name\":\"" + name + "\"") && l.contains("\"org\":1,\"applposition\":11")).count());
        }
        assertEquals(2, lines.stream().filter(l -> l.startsWith("store bos_attachment ") && l.contains("\"panel\":\"origresume\"")).count());
        // Parsed contact data is also written to tsrsc_cancontactinfo.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_cancontactinfo ") && l.contains("\"phone\":\"13700000000\"")));
    }
}
