/*
 * Exercises the application-file edit form tsrsc_appfilesocial. It checks which tabs, status
 * labels and buttons show for the latest bills and inside an offer flow, and the confirm-then-open
 * steps for offer, notice and induction bills. It also covers save and cancel with unsaved
 * changes, the two attachment panels, and writing a parsed resume onto the candidate. Assertions
 * read the shown-line log through exact matches, counts and indexOf order, and subList pins the
 * two lines after a save to BACK_TO_PANEL.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileBaseEditPluginTest {
    /**
     * Ends in a space, so F plus the message forms a whole line, and lines from the server or the
     * store carry no such prefix.
     */
    private static final String F = "[tsrsc_appfilesocial] ";
    /** After an AI save the form shows the resume panel again instead of the analysis. */
    private static final List<String> BACK_TO_PANEL = Arrays.asList(F + "visible true: origresume", F + "visible false: embedformap");

    @Test
    void tabsStatusLabelsAndButtonsFollowPermissionsAndTheLatestBills() {
        List<String> lines = Scenarios.run("appfile_form_status.json");
        // Status labels read bill name, a middle dot, then the state text, e.g. 录用通知·已发送, and the
        // head card is embedded with SOURCE "WF".
        has(lines, F + "embed tsrsc_appfileheadinfo in tabpageap params {\"SOURCE\":\"WF\"}",
                F + "visible true: tabpageap4", F + "visible false: tabpageap5", F + "visible true: tabpageap6",
                F + "text offerstatus: 录用申请·审核通过", F + "visible true: buttonap11,buttonap12,bar_invalidnotice",
                F + "text offernoticestatus: 录用通知·已发送", F + "text inductionstatus: 入职协同·审核通过",
                F + "visible true: induction_initemp_bth", F + "visible false: induction_uninitemp_bth");
        // induction_new_bth is hidden twice: once on load and a second time for the tab.
        assertEquals(2, Scenarios.count(lines, F + "visible false: induction_new_bth"), "checked again on the tab");
    }

    @Test
    void insideAnOfferFlowOnlyTheBillsTabsShowAndTheActionsHide() {
        List<String> lines = Scenarios.run("appfile_form_flow.json");
        // A single line hides every action button, edit and cancel control and tabs 4 to 6 in this
        // exact order, so renaming or reordering a key breaks the match.
        String actionsHidden = F + "visible false: baritemap1,baritemap2,attedit2,modify,buttonap,"
                + "buttonap1,buttonap11,buttonap12,induction_new_bth,induction_initemp_bth,induction_uninitemp_bth,attedit1,"
                + "tabpageap4,tabpageap5,tabpageap6,attcancel2,attcancel1,attcancel";
        has(lines, F + "visible false: tabpageap3", F + "visible true: tabpageap", F + "visible true: tabpageap3",
                F + "text offerstatus: 录用申请·已提交", F + "visible false: noticeflex",
                F + "text inductionstatus: 入职协同·入职初始化成功", F + "visible false: buttonap,buttonap1",
                F + "visible true: induction_uninitemp_bth", actionsHidden);
        // tabpageap3 is hidden first and shown later, so it ends visible.
        assertTrue(lines.indexOf(F + "visible true: tabpageap3") > lines.indexOf(F + "visible false: tabpageap3"));
        // induction_uninitemp_bth is in the hidden list, and that hide comes after it is shown, so
        // it ends hidden.
        assertTrue(lines.indexOf(actionsHidden) > lines.indexOf(F + "visible true: induction_uninitemp_bth"));
        // The regex allows tabpageap with an optional digit 0 to 3, and exactly two such show
        // lines appear, those for tabpageap and tabpageap3.
        assertEquals(2, lines.stream().filter(l -> l.matches(".* visible true: tabpageap[0-3]?")).count());
    }

    @Test
    void offerAndNoticeOperationsConfirmThenOpenTheirBillsForThisFile() {
        List<String> lines = Scenarios.run("appfile_form_offer.json");
        // Offer and notice bills get appFileId with a capital F, while the reply and induction
        // forms get appfileId.
        String offer = F + "show form tsrsc_offer MainNewTabPage ADDNEW params {\"appFileId\":1}";
        String notice = F + "show form tsrsc_offernotice MainNewTabPage ADDNEW params {\"appFileId\":1}";
        String offerAsked = F + "confirm newofferConfirm: 已为候选人发送过录用通知（编号：N1），确认发起录用申请吗？";
        String noticeAsked = F + "confirm newNoticeStatusConfirm: 已为候选人发送过录用通知（编号：N1），原有录用通知单将会失效，确认新增并重新编辑吗？";
        // The no-pass prompt names the unapproved offer O1, and the other prompts name the sent
        // notice N1.
        has(lines, offerAsked, offer, noticeAsked, notice, F + "confirm newNoticeNoPassConfirm: 候选人录用审批未通过（编号：O1），确认新增录用通知吗？",
                F + "confirm sendnoticeConfirm: 已发送过录用通知，确认再次发送吗？", F + "op sendnotice: success",
                F + "op invalidnotice: success", F + "op refresh: success", F + "title 候选人-张三",
                F + "show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":1,\"noticeId\":31} callback tsrsc_offerreply");
        // Each bill opens only after its confirm prompt.
        assertTrue(lines.indexOf(offer) > lines.indexOf(offerAsked));
        assertTrue(lines.indexOf(notice) > lines.indexOf(noticeAsked));
    }

    @Test
    void inductionOperationsRunOnTheLatestInductionAndRefresh() {
        List<String> lines = Scenarios.run("appfile_form_induction.json");
        // has checks both initemp calls on induction 41, one with onlyvalidate "true" and one
        // without options, but not their order.
        has(lines, F + "show form tsrsc_induction MainNewTabPage ADDNEW params {\"appfileId\":1}",
                "[server] op initemp on tsrsc_induction [41] {\"onlyvalidate\":\"true\"}: success",
                "[server] op initemp on tsrsc_induction [41]: success",
                F + "show form tsrsc_cancleemp Modal ADDNEW callback CancleEmpValidator2", F + "op cancleemp: cancelled",
                "[tsrsc_cancleemp] closed", F + "success: 取消入职成功。");
        // The cancel success must follow the closing of the tsrsc_cancleemp dialog.
        int cancelled = lines.indexOf(F + "success: 取消入职成功。");
        assertTrue(cancelled > lines.indexOf("[tsrsc_cancleemp] closed"));
        // Exactly two refreshes, the last one after the cancellation.
        assertEquals(2, Scenarios.count(lines, F + "op refresh: success"));
        assertTrue(lines.lastIndexOf(F + "op refresh: success") > cancelled);
    }

    @Test
    void saveReturnsToViewAndCancelWithChangesAsksThenDiscards() {
        List<String> lines = Scenarios.run("appfile_form_edit.json");
        // The prompt must show exactly these two button labels, in this order.
        String asked = F + "confirm close_confirm: 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。 buttons [直接退出, 返回编辑]";
        has(lines, F + "op save: success", F + "image headsculpture: http://image.server/head/5.png", F + "title 候选人-张三",
                F + "status now EDIT", F + "op cancel: success", asked,
                "data tsrsc_appfilesocial: {\"name\":\"张三\",\"candidate\":5,\"id\":100001}");
        // A save switches to VIEW on the very next line.
        assertEquals(lines.indexOf(F + "op save: success") + 1, lines.indexOf(F + "status VIEW"));
        // Choosing to discard gives the final VIEW right after the prompt, and a refresh follows
        // later.
        assertEquals(lines.indexOf(asked) + 1, lines.lastIndexOf(F + "status VIEW"));
        assertTrue(lines.lastIndexOf(F + "op refresh: success") > lines.indexOf(asked));
    }

    @Test
    void attachmentPanelsSaveEachFileOnceInTheirOwnPanelAndRefuseCancelDuringAnUpload() {
        List<String> lines = Scenarios.run("appfile_form_attachments.json");
        has(lines, F + "visible true: attsave1,attcancel1", F + "enable true: addinfo", F + "op addinfo_cancel: cancelled",
                F + "visible false: attsave1,attcancel1", F + "op origresume_cancel: cancelled",
                F + "visible false: attsave2,attcancel,aiattsave", F + "op origresume_cancel: success");
        // Both upload-in-progress refusals show the same tip, and two saves succeed.
        assertEquals(2, Scenarios.count(lines, F + "tip: 附件上传中，请稍后再试。"));
        assertEquals(2, Scenarios.count(lines, F + "success: 保存成功。"));
        // addinfo ends disabled after being enabled, and origresume is disabled after its
        // successful cancel.
        assertTrue(lines.lastIndexOf(F + "enable false: addinfo") > lines.indexOf(F + "enable true: addinfo"));
        assertTrue(lines.lastIndexOf(F + "enable false: origresume") > lines.indexOf(F + "op origresume_cancel: success"));
        // Keeps non-deleted attachment lines, reduces each to panel and name, and sorts them, so
        // save order does not matter and each file shows once. A name with characters outside word
        // characters and dots is not reduced.
        List<String> stored = lines.stream().filter(l -> l.startsWith("store bos_attachment") && !l.endsWith("deleted"))
                .map(l -> l.replaceAll(".*\"panel\":\"(\\w+)\".*\"name\":\"([\\w.]+)\".*", "$1 $2")).sorted()
                .collect(Collectors.toList());
        assertEquals("[addinfo a.pdf, addinfo b.pdf, addinfo kept.pdf, origresume c.pdf, origresume cv.pdf]", stored.toString());
        // Three deletions occur in the whole scenario.
        assertEquals(3, Scenarios.count(lines, "deleted"));
        // Saving writes modifier 7 onto application file 1.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1: ") && l.contains("\"modifier\":7")));
    }

    @Test
    void aiSaveWaitsForUploadsThenWritesTheParsedResumeOntoTheCandidateAndKeepsTheFile() {
        List<String> lines = Scenarios.run("appfile_ai_save.json");
        String confirm = F + "confirm ai_save_confirm: 确认解析简历并覆盖已录入信息吗？ buttons [保存, 取消]";
        has(lines, F + "tip: 附件上传中，请稍后再试。", F + "op ai_save: cancelled", F + "success: 解析完成", confirm,
                "[server] op save on tsrsc_candidate [5]: success", F + "success: 保存成功。", F + "op refresh: success", "store tsrsc_candidate 5: {\"id\":5,\"name\":\"李四\",\"graduateschool\":31,\"major\":\"物理\"}");
        // The two lines right after 保存成功 must show origresume and then hide embedformap.
        int saved = lines.indexOf(F + "success: 保存成功。");
        assertTrue(lines.indexOf("[server] op save on tsrsc_candidate [5]: success") > lines.indexOf(confirm));
        assertEquals(BACK_TO_PANEL, lines.subList(saved + 1, saved + 3));
        // The parsed phone is stored as contact info of candidate 5, and the resume file stays as
        // attachment pk 1 in origresume.
        assertTrue(lines.stream().anyMatch(l -> l.matches("store tsrsc_cancontactinfo \\d+: \\{\"candidate\":5,\"phone\":\"13900000000\".*")));
        assertTrue(lines.stream().anyMatch(l -> l.matches("store bos_attachment .*\"pk\":1,\"panel\":\"origresume\".*cv.txt.*")));
    }

    @Test
    void aiSaveKeepsOnlyTheFilesWithoutParseOrConsentShowsAFailedSaveAndRefusesAnExpiredPage() {
        List<String> lines = Scenarios.run("appfile_ai_save_files.json");
        // The first successful ai_save is followed directly by the switch back to the resume
        // panel.
        int saved = lines.indexOf(F + "op ai_save: success");
        assertEquals(BACK_TO_PANEL, lines.subList(saved + 1, saved + 3));
        has(lines, F + "success: 解析完成",
                F + "confirm ai_save_confirm: 确认解析简历并覆盖已录入信息吗？ buttons [保存, 取消]", F + "error: 候选人已锁定",
                F + "page cache expired", "error: 页面已过期，请重新刷新页面。");
        // Three refreshes occur, and an ai_save still succeeds after the page cache expired.
        assertEquals(3, Scenarios.count(lines, F + "op refresh: success"));
        assertTrue(lines.lastIndexOf(F + "op ai_save: success") > lines.indexOf(F + "page cache expired"));
        // Nothing is written to the candidate and no save success appears, and only a.txt is kept
        // as the origresume attachment.
        assertEquals(0, Scenarios.count(lines, "store tsrsc_candidate"));
        assertEquals(0, Scenarios.count(lines, "保存成功"));
        assertTrue(lines.stream().anyMatch(l -> l.matches("store bos_attachment .*\"pk\":1,\"panel\":\"origresume\".*a.txt.*")));
    }
}
