/*
 * Drives the onboarding collaboration bill through scenario logs and checks what the form shows,
 * fills and runs. A new bill is captioned with the candidate's name and prefilled from the
 * application file, then from the latest passed offer; without a file it refuses to open. Approval
 * and workflow entry points set the caption, status label, panels and file view, and a bill's
 * creator coming from the workflow is sent to a blank new page. Org and job choices cascade into
 * related fields. Saving goes through a check and a second confirmation, and cancelling onboarding
 * runs a server operation with the termination data before refreshing.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class InductionFormPluginTest {
    private static final String F = "[tsrsc_induction] ";
    private static final String CONFIRM = "[tsrbd_secondconfirm] ";

    @Test
    void newBillIsCaptionedAndPrefilledFromTheFileThenTheLatestPassedOffer() {
        List<String> lines = Scenarios.run("induction_new.json");
        assertTrue(lines.contains(F + "open ADDNEW caption: 入职协同申请单-张三"));
        // Phone and email come from the file and offer 42 from the latest passed offer; the whole
        // line must match exactly, key order included.
        assertTrue(lines.contains("data tsrsc_induction: {\"appfile\":11,\"phone\":\"138\",\"email\":\"new@x.cn\","
                + "\"offer\":42}"));
    }

    @Test
    void withoutMappingOnlyTheFileIsSetAndWithoutAFileTheBillRefusesToOpen() {
        // Without a field mapping only appfile is set; with no appfile the form logs an error
        // instead of opening.
        assertTrue(Scenarios.run("induction_new_nomapping.json").contains("data tsrsc_induction: {\"appfile\":11}"));
        assertTrue(Scenarios.run("induction_new_noappfile.json").contains(F + "error: appfileId is empty"));
    }

    @Test
    void approvalPageIsCaptionedFromTheFileShowsOnlyTheStatusLabelAndBothPanelsAndViewsTheFile() {
        List<String> lines = Scenarios.run("induction_approval.json");
        assertTrue(lines.contains(F + "open VIEW caption: 入职协同申请单-张三"));
        assertTrue(lines.contains(F + "text billtitle: 张三的入职协同申请单"));
        assertTrue(lines.contains(F + "visible true: statusblue_b"));
        // Every status label except statusblue_b is hidden in a single call, and the list must
        // match the logged order exactly.
        assertTrue(lines.contains(F + "visible false: statusblue_1,statusred_2,statusred_4,statusdarkgray_5,"
                + "statusblue_6,statusgreen_7,statusgreen_8,statusdarkgray_a,statusgreen_c,statusblue_d,statusred_e,"
                + "statusred_f,statusyellow_g,statusgreen_h"));
        // Both panels are first shown together, and then rightflex is shown again on its own, so
        // both lines are expected.
        assertTrue(lines.contains(F + "visible true: appfilevectorapflex,rightflex"));
        assertTrue(lines.contains(F + "visible true: rightflex"));
        // The empty frominduction value marks the approval-page opening, in contrast to the wftask
        // value in the workflow scenario below.
        assertTrue(lines.contains(F + "show form tsrsc_appfilesocial MainNewTabPage"
                + " VIEW pk 11 params {\"frominduction\":\"\",\"SOURCE\":\"WF\"}"));
    }

    @Test
    void theCreatorOfAResubmittedBillFromTheWorkflowGetsABlankNewPage() {
        List<String> lines = Scenarios.run("induction_wftask_creator.json");
        assertTrue(lines.contains(F + "show form tsrsc_offer_emptynew MainNewTabPage ADDNEW"));
        assertTrue(lines.contains("[wf_msgcenter] closed"));
        assertTrue(lines.contains(F + "send form action to wf_msgcenter"));
        // The redirect skips all visibility setup, so no visible line appears at all.
        assertEquals(0, Scenarios.count(lines, "visible"));
    }

    @Test
    void anotherUserStaysOnTheBillAndViewsTheFileAsFromTheWorkflow() {
        List<String> lines = Scenarios.run("induction_wftask_other.json");
        assertEquals(0, Scenarios.count(lines, "tsrsc_offer_emptynew"));
        assertTrue(lines.contains(F + "show form tsrsc_appfilesocial MainNewTabPage VIEW pk 11"
                + " params {\"frominduction\":\"wftask\",\"SOURCE\":\"WF\"}"));
    }

    @Test
    void adminOrgFillsCompanyAndHrUnitPositionFillsTheJobChainAndClosingIgnoresSystemFields() {
        List<String> lines = Scenarios.run("induction_orgjob.json");
        // The admin org with an HR unit fills perorg and percompany, and the position fills job,
        // jobseq, jobfamily and jobclass.
        assertTrue(lines.contains("data tsrsc_induction: {\"id\":51,\"appfile\":11,"
                + "\"perorg\":65,\"position\":72,\"job\":82,\"jobseq\":92,\"peradminorg\":61,\"percompany\":60,"
                + "\"jobfamily\":93,\"jobclass\":94,\"remark\":\"x\"}"));
        // Only user-changed fields are listed; id, appfile and perorg are filled without the user
        // and do not count as changes.
        assertTrue(lines.contains(F + "ask before closing, changed: peradminorg,"
                + " percompany, position, job, jobseq, jobfamily, jobclass, remark"));
    }

    @Test
    void anOrgWithoutHrUnitKeepsPerorgClearsThePositionAndAJobFillsItsChain() {
        // This admin org has no HR unit, so perorg stays 66 and no position is set, while the
        // chosen job still fills jobseq, jobfamily and jobclass.
        assertTrue(Scenarios.run("induction_orgjob_other.json").contains("data tsrsc_induction: {\"id\":51,"
                + "\"appfile\":11,\"perorg\":66,\"job\":82,\"jobseq\":92,\"peradminorg\":62,\"jobfamily\":93,"
                + "\"jobclass\":94}"));
    }

    @Test
    void confirmedTwiceTheSaveRunsOnceWithoutCheckingAgainAndACancelledConfirmRunsNothing() {
        List<String> lines = Scenarios.run("induction_save_confirm.json");
        int saved = lines.indexOf(F + "op save: success");
        // The confirmation dialog must sit exactly five lines before the successful save, so any
        // extra logging between them shifts this offset.
        assertEquals(F + "show form tsrbd_secondconfirm Modal VIEW params {\"clickKey\":\"ok\","
                + "\"prompttext\":\"仍要继续吗？\",\"currentOpKey\":\"save\"} callback newinduction_action",
                lines.get(saved - 5));
        assertEquals(F + "status VIEW", lines.get(saved + 1));
        // The whole log holds exactly two newinduction_check runs; the confirmed save must not run
        // the check again.
        assertEquals(2, Scenarios.count(lines, "op newinduction_check"));
        assertTrue(lines.indexOf(F + "op refresh: success") > saved);
        // The third-to-last line is the confirmation dialog closing after being cancelled; nothing
        // runs after it, and no submit ever succeeds.
        assertEquals(CONFIRM + "closed", lines.get(lines.size() - 3));
        assertEquals(0, Scenarios.count(lines, "op submit: success"));
    }

    @Test
    void aCheckMessageCancels() {
        List<String> check = Scenarios.run("induction_save_check.json");
        assertTrue(check.contains(F + "error: 该应聘档案已有入职单"));
        assertTrue(check.contains(F + "op submit: cancelled"));
        // The check's error cancels the submit before the confirmcheck step is reached.
        assertEquals(0, Scenarios.count(check, "newinduction_confirmcheck"));
    }

    @Test
    void cancellingOnboardingShowsTheProcessPanelRunsWithTheTerminationDataAndRefreshes() {
        List<String> lines = Scenarios.run("induction_cancleemp.json");
        // Both panels are hidden and then rightflex is shown again, which is the process panel for
        // this bill.
        assertTrue(lines.contains(F + "visible false: appfilevectorapflex,rightflex"));
        assertTrue(lines.contains(F + "visible true: rightflex"));
        assertTrue(lines.contains(F + "show form tsrsc_cancleemp Modal ADDNEW callback CancleEmpValidator2"));
        // The dialog's encoded return data is passed unchanged as terminateMsg, together with
        // ishasright.
        int run = lines.indexOf("[server] op cancleemp on tsrsc_induction [51] {\"ishasright\":\"true\","
                + "\"terminateMsg\":\"base64 of {\\\"clickKey\\\":\\\"ok\\\",\\\"breakuptype\\\":21,"
                + "\\\"breakupreason\\\":0}\"}: success");
        // The server run must follow the dialog's close, and the refresh must follow the run.
        assertTrue(run > lines.indexOf("[tsrsc_cancleemp] closed"));
        assertTrue(lines.indexOf(F + "op refresh: success") > run);
    }

    @Test
    void cancelOnboardingShowsTheErrorOrAsksFirstAndNoProcessHidesTheRightPanel() {
        List<String> error = Scenarios.run("induction_cancleemp_error.json");
        // With no process only rightflex is hidden; the server's refusal is shown as an error
        // after exactly one run.
        assertTrue(error.contains(F + "visible false: rightflex"));
        assertTrue(error.contains(F + "error: 已入职，不能取消"));
        assertEquals(1, Scenarios.count(error, "[server] op cancleemp"));
        List<String> confirm = Scenarios.run("induction_cancleemp_confirm.json");
        // In the confirm scenario the prompt text is set twice, and the operation then runs once
        // without terminateMsg.
        assertEquals(2, Scenarios.count(confirm, CONFIRM + "text prompttext: 确定取消入职吗？"));
        assertEquals(1, Scenarios.count(confirm,
                "[server] op cancleemp on tsrsc_induction [51] {\"ishasright\":\"true\"}"));
        assertTrue(confirm.indexOf(F + "op refresh: success") > confirm.lastIndexOf(CONFIRM + "closed"));
    }
}
