/*
 * Checks the offer approval bill through scenario logs. The cases cover creation from an
 * application file, status icons and toolbar per entry point, and the redirect for the creator of
 * a sent-back bill. They also cover the data-rule and salary-right checks, letter variables and
 * preview, and submit and unsubmit. The last cases check the interaction prompt on save and the
 * cascades from department, position and job. Most checks look for whole log lines, and some
 * compare line positions to pin down order.
 */
package kd.tsc.tsrsc.formplugin.web.offer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferApprovalBillEditTest {
    private static final String O = "[tsrsc_offer] ";

    @Test
    void newOfferFromTheApplicationFileIsPrefilledAndCaptioned() {
        List<String> lines = Scenarios.run("offer_new.json");
        // Counting both opening modes lets the check pass however the two openings split, as long
        // as the caption appears twice in total.
        assertEquals(2, Scenarios.count(lines, O + "open ADDNEW caption: 录用申请单-张三") + Scenarios.count(lines, O + "open VIEW caption: 录用申请单-张三"));
        // The invalid date is today plus 30 days, so the expected prefix is built at run time and
        // only the start of the stored line is compared; the full log is printed on failure.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_offer 100001: {\"appfile\":11,\"org\":1,\"adminorg\":5,\"manager\":7,"
                + "\"salaryparam\":\"false\",\"invaliddate\":\"" + LocalDate.now().plusDays(30))), lines.toString());
        has(lines, O + "visible true: offerinfo");
        assertEquals(0, Scenarios.count(lines, "embed hcdm_decadjtemp_offer"));
    }

    @Test
    void statusIconAndToolbarFollowTheBillAndTheEntryPoint() {
        List<String> lines = Scenarios.run("offer_wftask.json");
        // Opened from a workflow task, the bill shows auditstatusg and the draft toolbar items,
        // and hides the record panel.
        has(lines, O + "visible true: auditstatusg", O + "visible true: rel_modify,bar_submit,bar_discard,bar_viewflowchart",
                O + "visible false: recordflex");
        assertEquals(0, Scenarios.count(lines, "viewappfilevector"));
    }

    @Test
    void theCreatorOfASentBackBillFromTheWorkflowCentreGetsABlankNewPage() {
        has(Scenarios.run("offer_redirect.json"), O + "show form tsrsc_offer_emptynew MainNewTabPage ADDNEW",
                "[wf_taskcenter] op close: success", O + "send form action to wf_taskcenter");
    }

    @Test
    void withoutTheOfferDataRuleTheBillSaysSoAndCloses() {
        has(Scenarios.run("offer_nodatarule.json"),
                O + "confirm noOfferDataPerm: 很抱歉。您没有【查询】【录用申请单】的数据规则权限，请联系管理员。", O + "closed");
    }

    @Test
    void letterVariablesTemplateAndPreviewWithTheUnsavedSalaryPanelAndANewBillWithAFileAsksOnClose() {
        List<String> lines = Scenarios.run("offer_letter.json");
        // Each variable becomes a label keyed label_ plus a number, the template keeps bracketed
        // names, and inserting a variable adds its bracketed name at the editor.
        has(lines, O + "metadata variableflex: {\"items\":[{\"key\":\"label_901\",\"text\":\"候选人姓名\"},"
                        + "{\"key\":\"label_902\",\"text\":\"录用组织\"},{\"key\":\"label_903\",\"text\":\"月薪\"}]}",
                O + "text emailoffertext: <p>[候选人姓名]您好，月薪[月薪]元。</p>",
                O + "invoke emailoffertext insertText [\"[录用组织]\"]", O + "embed hcdm_decadjtemp_offer in decadjtempflex",
                O + "enable false: jobseq,jobfamily,jobclass", O + "ask before closing, changed: offertemplate, invaliddate");
        String preview = lines.stream().filter(l -> l.startsWith(O + "show form tsrbd_msgtemplatepreview")).findFirst().orElse("");
        // In the preview each bracketed variable is replaced by its value, including the salary
        // from the unsaved embedded panel, and the org name follows the template.
        assertTrue(preview.contains("\"content\":\"<p>张三您好，月薪20000元。</p>星海科技\""), preview);
        // The expiry sentence is built from the invalid date, with 18:00:00 as the time.
        assertTrue(preview.contains("\"invaliddate_content\":\"录用通知书将于2027-01-31 18:00:00失效，"), preview);
    }

    @Test
    void salaryPanelNeedsTheViewRight() {
        List<String> denied = Scenarios.run("offer_salary_denied.json");
        has(denied, O + "error: 无“招聘录用定薪”的“查询”权限，请联系管理员。");
        // Without the view right the salary panel is not embedded and the job fields are not
        // disabled.
        assertEquals(0, Scenarios.count(denied, "embed ") + Scenarios.count(denied, "enable false: jobseq"));
    }

    @Test
    void submitCopiesTheLetterAsksWhenANoticeWasSentAndKeepsWhatTheServerWrites() {
        List<String> lines = Scenarios.run("offer_submit.json");
        // Submit first runs a validate-only save on the server with the embedded salary data, then
        // asks for confirmation because a notice was already sent.
        has(lines, "[server] op save on tsrsc_offer [21] {\"currbizappid\":\"tsrsc\",\"onlyvalidate\":\"true\",\"ishasright\":\"true\",\"embed_data\":\"{}\"}: success",
                O + "confirm submitofferConfirm: 已为候选人发送过录用通知（编号：N001），确认发起录用申请吗？",
                O + "op submit: success", O + "status VIEW");
        // The letter content is copied into offerlettercontent_tag of the stored bill.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_offer 21: ") && l.contains("\"offerlettercontent_tag\":\"<p>新信</p>\"")));
        // The cancelled submit is immediately followed by the successful one, so answering the
        // confirmation reruns the submit.
        assertEquals(lines.indexOf(O + "op submit: cancelled") + 1, lines.indexOf(O + "op submit: success"));
        has(lines, O + "visible true: auditstatusb", O + "visible true: bar_unsubmit,bar_viewflowchart,recordflex");
        // Both the form data and the store show billstatus B, the value the server writes.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("data tsrsc_offer: {\"id\":21,\"billstatus\":\"B\"")));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_offer 21: {\"id\":21,\"billstatus\":\"B\"")));
    }

    @Test
    void unsubmitShowsTheDraftThatTheServerWrites() {
        List<String> lines = Scenarios.run("offer_unsubmit.json");
        // Only lines after the unsubmit success are searched, so earlier status lines cannot
        // satisfy the checks.
        List<String> after = lines.subList(lines.indexOf(O + "op unsubmit: success"), lines.size());
        has(after, O + "visible true: auditstatusa", O + "visible true: rel_modify,bar_submit,bar_submiteffect,rel_del",
                "data tsrsc_offer: {\"id\":21,\"billstatus\":\"A\",\"appfile\":11}");
    }

    @Test
    void modifyIsRefusedOutsideDraftAndWithoutTheSalaryModifyRight() {
        // One refusal is for a bill that is not a draft; the other, for the missing salary modify
        // right, cancels the modify.
        has(Scenarios.run("offer_modify.json"), O + "error: 请选择状态为“暂存/待重新提交”的录用申请单进行修改。",
                O + "op refresh: success", O + "error: 无“招聘录用定薪”的“修改”权限，请联系管理员。", O + "op modify: cancelled");
    }

    @Test
    void theInteractionFormIsShownAndItsAnswerRunsTheSave() {
        // The save is first cancelled to show the interaction form, and its answer reruns the
        // save, which then stores billno O1.
        has(Scenarios.run("offer_interaction.json"),
                O + "show form bos_interaction Modal ADDNEW params {\"tip\":\"同名候选人\"} callback close_call_back_interactionhandler",
                O + "op save: cancelled", O + "op save: success", "store tsrsc_offer 21: {\"id\":21,\"billstatus\":\"A\",\"billno\":\"O1\"}");
    }

    @Test
    void validationErrorsAndAMissingSalaryRightStopTheSave() {
        // A validation failure cancels the save, and so does a missing salary add right.
        has(Scenarios.run("offer_invalid.json"), O + "operation result: failed [请填写岗位]", O + "op save: cancelled");
        has(Scenarios.run("offer_save_denied.json"), O + "error: 无“招聘录用定薪“的“新增”权限，请联系管理员。", O + "op save: cancelled");
    }

    @Test
    void departmentPositionAndJobFillOrClearTheirFieldsAndSetWhatIsEditableAndANewBillWithoutAFileDoesNotAskOnClose() {
        List<String> lines = Scenarios.run("offer_cascade.json");
        // The position fills department, company, org, the job chain and the grade fields; the
        // later department choice sets only peradminorg, percompany and perorg.
        String filled = "data tsrsc_offer: {\"peradminorg\":5,\"percompany\":3,\"perorg\":4,\"position\":81,\"job\":71,\"jobseq\":41,"
                + "\"jobfamily\":42,\"jobclass\":43,\"jobgradescm\":61,\"ajobgrade\":51,\"joblevelscm\":62}";
        has(lines, filled, "data tsrsc_offer: {\"peradminorg\":6,\"percompany\":2,\"perorg\":4}");
        int data = lines.indexOf(filled);
        int closed = lines.indexOf(O + "closed");
        String position = O + "enable true: position";
        String field = O + "field position enable: true";
        // position is disabled before it is enabled again.
        assertTrue(lines.indexOf(O + "enable false: position") < lines.indexOf(position));
        // Just before the filled data line, position and its field are enabled and then job is
        // disabled.
        assertEquals(Arrays.asList(position, field, O + "enable false: job"), lines.subList(data - 4, data - 1));
        // Just before closing, job is enabled again.
        assertEquals(Arrays.asList(position, field, O + "enable true: job"), lines.subList(closed - 4, closed - 1));
        // A new bill without a file never asks on close, unlike the letter scenario, where a file
        // is set.
        assertEquals(0, Scenarios.count(lines, "ask before closing"));
    }

    @Test
    void viewAppFileOpensTheFileAndAViewedBillDoesNotAskOnClose() {
        List<String> view = Scenarios.run("offer_viewappfile.json");
        has(view, O + "show form tsrsc_appfilesocial MainNewTabPage VIEW pk 11 params {\"fromoffer\":\"\",\"SOURCE\":\"WF\"}", O + "closed");
        assertEquals(0, Scenarios.count(view, "ask before closing"));
    }
}
