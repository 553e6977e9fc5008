/*
 * Runs the job-position form scenarios and compares each whole ordered log. Any extra, missing or
 * reordered event fails. Edit mode shows the editing field group and hides the work-experience
 * text, and view mode does the reverse.
 */
package kd.tsc.tsrsc.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class BasePostionFormPluginTest {
    private static final String F = "[tsrsc_jobposition] ";
    /**
     * The lower-bound warning is expected twice in the run, and each time it is removed as soon as
     * either bound changes.
     */
    private static final String TIP = F + "field tip Warning workexpdown: 工作年限下限应小于上限。"
            + " (removed on isChange of [workexpdown, workexpup])";

    @Test
    void editSaveModifyAndClose() {
        // Between the two tips a save is cancelled and a later one succeeds. Closing after an
        // unsaved name change prompts before closing. The data line is the form after that close,
        // while the store line keeps the saved name with bounds 6 and 8 rendered as the text 6-8.
        assertEquals(Arrays.asList(F + "open EDIT", F + "visible true: fieldgrouppanelap1",
                F + "visible false: workexptxt", TIP, TIP, F + "op save: cancelled", F + "op save: success",
                F + "status VIEW", F + "visible false: fieldgrouppanelap1", F + "visible true: workexptxt",
                F + "op refresh: success", F + "op modify: success", F + "status EDIT",
                F + "visible true: fieldgrouppanelap1", F + "visible false: workexptxt",
                F + "op refresh: success", F + "ask before closing, changed: name", F + "closed",
                F + "op close: success",
                "data tsrsc_jobposition: {\"id\":1,\"name\":\"Go\",\"diplomalimit\":true,\"isworkexplimit\":true,"
                        + "\"initdatasource\":\"0\",\"diplomatxt\":\"本科\",\"workexptxt\":\"6-8\"}",
                "store tsrsc_jobposition 1: {\"id\":1,\"name\":\"Java\",\"diplomalimit\":false,\"isworkexplimit\":false,"
                        + "\"diploma\":7,\"workexpdown\":6,\"workexpup\":8,\"initdatasource\":\"0\","
                        + "\"diplomatxt\":\"本科\",\"workexptxt\":\"6-8\"}"),
                Scenarios.run("jobposition_edit.json"));
    }

    @Test
    void aFailedSaveKeepsTheFormInEditWithTheUsersEdits() {
        // A failed save logs no status change, so the form stays in edit with the user's name.
        // With no bounds, the experience text is only the dash.
        assertEquals(Arrays.asList(F + "open EDIT", F + "visible true: fieldgrouppanelap1", F + "visible false: workexptxt",
                F + "op save: failed", "data tsrsc_jobposition: {\"id\":1,\"name\":\"Go\",\"initdatasource\":\"0\",\"workexptxt\":\"-\"}"),
                Scenarios.run("jobposition_save_failed.json"));
    }

    @Test
    void viewShowsNoLimitTextInsteadOfTheRange() {
        // In view, a position flagged isworkexplimit with no bounds shows 不限 instead of a range.
        assertEquals(Arrays.asList(F + "open VIEW", F + "visible false: fieldgrouppanelap1",
                F + "visible true: workexptxt",
                "data tsrsc_jobposition: {\"id\":1,\"isworkexplimit\":true,\"workexptxt\":\"不限\"}"),
                Scenarios.run("jobposition_view.json"));
    }
}
