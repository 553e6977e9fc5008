package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileBaseEditPluginTest {
    private static final String F = "[tsrsc_appfilesocial] ";

    /** The lines, in order, each a line of the form (prefix added) unless it starts with "[" or "store". */
    private static List<String> assertInOrder(String scenario, String... expected) {
        List<String> lines = Scenarios.run(scenario);
        int at = -1;
        for (String line : expected) {
            String full = line.startsWith("[") || line.startsWith("store") || line.startsWith("data") ? line : F + line;
            int next = lines.subList(at + 1, lines.size()).indexOf(full);
            assertTrue(next >= 0, full + " after line " + at + " in " + lines);
            at += next + 1;
        }
        return lines;
    }

    @Test
    void tabsStatusLabelsAndButtonsFollowPermissionsAndTheLatestBills() {
        assertInOrder("appfile_form_status.json", "embed tsrsc_appfileheadinfo in tabpageap params {\"SOURCE\":\"WF\"}",
                "visible true: tabpageap4", "visible false: tabpageap5", "visible true: tabpageap6",
                "text offerstatus: 录用申请·审核通过", "visible true: buttonap11,buttonap12,bar_invalidnotice",
                "text offernoticestatus: 录用通知·已发送", "text inductionstatus: 入职协同·审核通过",
                "visible false: induction_new_bth", "visible true: induction_initemp_bth",
                "visible false: induction_uninitemp_bth", "visible false: induction_new_bth");
    }

    @Test
    void insideAnOfferFlowOnlyTheBillsTabsShowAndTheActionsHide() {
        List<String> lines = assertInOrder("appfile_form_flow.json", "visible false: tabpageap3", "visible true: tabpageap",
                "visible true: tabpageap3", "text offerstatus: 录用申请·已提交", "visible false: noticeflex",
                "text inductionstatus: 入职协同·入职初始化成功", "visible false: buttonap,buttonap1",
                "visible true: induction_uninitemp_bth", "visible false: baritemap1,baritemap2,attedit2,modify,buttonap,"
                + "buttonap1,buttonap11,buttonap12,induction_new_bth,induction_initemp_bth,induction_uninitemp_bth,attedit1,"
                + "tabpageap4,tabpageap5,tabpageap6,attcancel2,attcancel1,attcancel");
        assertEquals(2, lines.stream().filter(l -> l.matches(".* visible true: tabpageap[0-3]?")).count());
    }

    @Test
    void offerAndNoticeOperationsConfirmThenOpenTheirBillsForThisFile() {
        assertInOrder("appfile_form_offer.json",
                "confirm newofferConfirm: 已为候选人发送过录用通知（编号：N1），确认发起录用申请吗？",
                "show form tsrsc_offer MainNewTabPage ADDNEW params {\"appFileId\":1}",
                "confirm newNoticeNoPassConfirm: 候选人录用审批未通过（编号：O1），确认新增录用通知吗？",
                "confirm newNoticeStatusConfirm: 已为候选人发送过录用通知（编号：N1），原有录用通知单将会失效，确认新增并重新编辑吗？",
                "show form tsrsc_offernotice MainNewTabPage ADDNEW params {\"appFileId\":1}",
                "confirm sendnoticeConfirm: 已发送过录用通知，确认再次发送吗？", "op sendnotice: success",
                "op invalidnotice: success", "op refresh: success", "title 候选人-张三",
                "show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":1,\"noticeId\":31} callback tsrsc_offerreply");
    }

    @Test
    void inductionOperationsRunOnTheLatestInductionAndRefresh() {
        assertInOrder("appfile_form_induction.json",
                "show form tsrsc_induction MainNewTabPage ADDNEW params {\"appfileId\":1}",
                "[server] op initemp on tsrsc_induction [41] {\"onlyvalidate\":\"true\"}: success",
                "[server] op initemp on tsrsc_induction [41]: success", "op refresh: success",
                "show form tsrsc_cancleemp Modal ADDNEW callback CancleEmpValidator2", "op cancleemp: cancelled",
                "[tsrsc_cancleemp] closed", "success: 取消入职成功。", "op refresh: success");
    }

    @Test
    void saveReturnsToViewAndCancelWithChangesAsksThenDiscards() {
        assertInOrder("appfile_form_edit.json", "op save: success", "status VIEW",
                "image headsculpture: http://image.server/head/5.png", "op refresh: success", "title 候选人-张三",
                "status now EDIT", "op cancel: success",
                "confirm close_confirm: 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。 buttons [直接退出, 返回编辑]",
                "status VIEW", "op refresh: success", "data tsrsc_appfilesocial: {\"name\":\"张三\",\"candidate\":5,\"id\":100001}");
    }

    @Test
    void attachmentPanelsSaveEachFileOnceInTheirOwnPanelAndRefuseCancelDuringAnUpload() {
        List<String> lines = assertInOrder("appfile_form_attachments.json", "visible true: attsave1,attcancel1",
                "enable true: addinfo", "tip: 附件上传中，请稍后再试。", "op addinfo_cancel: cancelled",
                "success: 保存成功。", "visible false: attsave1,attcancel1", "enable false: addinfo",
                "tip: 附件上传中，请稍后再试。", "op origresume_cancel: cancelled", "success: 保存成功。",
                "visible false: attsave2,attcancel,aiattsave", "enable false: origresume", "op origresume_cancel: success");
        List<String> stored = lines.stream().filter(l -> l.startsWith("store bos_attachment") && !l.endsWith("deleted"))
                .map(l -> l.replaceAll(".*\"panel\":\"(\\w+)\".*\"name\":\"([\\w.]+)\".*", "$1 $2")).sorted()
                .collect(Collectors.toList());
        assertEquals("[addinfo a.pdf, addinfo b.pdf, addinfo kept.pdf, origresume c.pdf, origresume cv.pdf]", stored.toString());
        assertEquals(3, Scenarios.count(lines, "deleted"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1: ") && l.contains("\"modifier\":7")));
    }

    @Test
    void aiSaveWaitsForUploadsThenWritesTheParsedResumeOntoTheCandidateAndKeepsTheFile() {
        List<String> lines = assertInOrder("appfile_ai_save.json", "tip: 附件上传中，请稍后再试。", "op ai_save: cancelled",
                "success: 解析完成", "confirm ai_save_confirm: 确认解析简历并覆盖已录入信息吗？ buttons [保存, 取消]",
                "[server] op save on tsrsc_candidate [5]: success", "success: 保存成功。", "visible true: origresume",
                "visible false: embedformap", "op refresh: success");
        Scenarios.has(lines, "store tsrsc_candidate 5: {\"id\":5,\"name\":\"李四\",\"graduateschool\":31,\"major\":\"物理\"}");
        assertTrue(lines.stream().anyMatch(l -> l.matches("store tsrsc_cancontactinfo \\d+: \\{\"candidate\":5,\"phone\":\"13900000000\".*")));
        assertTrue(lines.stream().anyMatch(l -> l.matches("store bos_attachment .*\"pk\":1,\"panel\":\"origresume\".*cv.txt.*")));
    }

    @Test
    void aiSaveKeepsOnlyTheFilesWithoutParseOrConsentShowsAFailedSaveAndRefusesAnExpiredPage() {
        List<String> lines = assertInOrder("appfile_ai_save_files.json", "op ai_save: success", "visible true: origresume",
                "visible false: embedformap", "op refresh: success", "success: 解析完成", "confirm ai_save_confirm: "
                + "确认解析简历并覆盖已录入信息吗？ buttons [保存, 取消]", "op refresh: success", "error: 候选人已锁定",
                "op refresh: success", "page cache expired", "op ai_save: success");
        Scenarios.has(lines, "error: 页面已过期，请重新刷新页面。");
        assertEquals(0, Scenarios.count(lines, "store tsrsc_candidate"));
        assertEquals(0, Scenarios.count(lines, "保存成功"));
        assertTrue(lines.stream().anyMatch(l -> l.matches("store bos_attachment .*\"pk\":1,\"panel\":\"origresume\".*a.txt.*")));
    }
}
