/*
 * Exercises the application-file list tsrsc_appfilesocial_list. It checks the row query and links,
 * the one-row selection rule, and confirms before offer, notice and induction bills open. It also
 * covers the tsrbd_secondconfirm dialog, refused operations, and the refreshes that follow closed
 * dialogs and changed bills.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileQueryListPluginTest {
    /**
     * Ends in a space, so L plus the message forms a whole shown line.
     */
    private static final String L = "[tsrsc_appfilesocial_list] ";

    @Test
    void rowsFollowTheDataRuleNewestFirstAndLinksOpenTheLatestBills() {
        // Rows are filtered to org 1 and sorted by modifytime, then createtime, both descending,
        // so row 3 precedes row 1.
        has(Scenarios.run("appfile_list_links.json"),
                L + "rows [3, 1] filters [org = 1] order modifytime desc,createtime desc",
                L + "show form tsrsc_appfilesocial MainNewTabPage VIEW pk 3",
                L + "show form tsrsc_jobposition Modal VIEW pk 11",
                L + "show form tsrsc_offer MainNewTabPage VIEW pk 22",
                L + "tip: 数据不存在，请重新刷新页面。",
                L + "show form tsrsc_induction MainNewTabPage VIEW pk 41");
    }

    @Test
    void offerAndNoticeOperationsCheckTheSelectionAndConfirmBeforeOpeningTheBill() {
        List<String> lines = Scenarios.run("appfile_list_offer.json");
        String offer = L + "show form tsrsc_offer MainNewTabPage ADDNEW params {\"appFileId\":2}";
        String notice = L + "show form tsrsc_offernotice MainNewTabPage ADDNEW params {\"appFileId\":2}";
        String offerAsked = L + "confirm newofferConfirm: 已为候选人发送过录用通知（编号：N1），确认发起录用申请吗？";
        String noticeAsked = L + "confirm newNoticeStatusConfirm: 已为候选人发送过录用通知（编号：N1），原有录用通知单将会失效，确认新增并重新编辑吗？";
        // Lacking the add right for offers gives an error instead of opening the bill.
        has(lines, L + "tip: 至少选择1条数据执行", L + "error: 无“招聘录用定薪”的“新增”权限，请联系管理员。", offerAsked, offer,
                noticeAsked, notice,
                L + "confirm newNoticeNoPassConfirm: 候选人录用审批未通过（编号：O1），确认新增录用通知吗？",
                L + "confirm sendnoticeConfirm: 已发送过录用通知，确认再次发送吗？", L + "op sendnotice: success",
                L + "op invalidnotice: success", L + "op refresh: success",
                L + "show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":2,\"noticeId\":31} callback tsrsc_offerreply");
        // Each selection tip appears twice: the operations need exactly one selected row, so none
        // or several are refused.
        assertEquals(2, Scenarios.count(lines, L + "tip: 至少选择1条数据执行"));
        assertEquals(2, Scenarios.count(lines, L + "tip: 只能选择1条数据执行"));
        assertTrue(lines.indexOf(offer) > lines.indexOf(offerAsked));
        assertTrue(lines.indexOf(notice) > lines.indexOf(noticeAsked));
        // Exactly two lines contain "confirm newNotice", the status prompt and the no-pass prompt,
        // so neither repeats.
        assertEquals(2, Scenarios.count(lines, "confirm newNotice"));
    }

    @Test
    void inductionOperationsGoThroughTheSecondConfirmAndTheLatestInduction() {
        List<String> lines = Scenarios.run("appfile_list_induction.json");
        String opened = L + "show form tsrsc_induction MainNewTabPage ADDNEW params {\"appfileId\":2}";
        // The second confirm shows with waittips and prompttext 已有入职单 and again with clickKey ok,
        // both using the newinduction_action callback.
        String confirmed = L + "show form tsrbd_secondconfirm Modal VIEW params {\"clickKey\":\"ok\",\"prompttext\":\"确认继续？\"} "
                + "callback newinduction_action";
        has(lines, L + "show form tsrbd_secondconfirm Modal VIEW params {\"waittips\":\"确认继续？\",\"prompttext\":\"已有入职单\"} "
                + "callback newinduction_action", confirmed, opened, L + "error: 入职协同单数据不存在。", L + "op initemp: success",
                L + "show form tsrbd_secondconfirm Modal VIEW params {\"prompttext\":\"确认取消入职？\"} callback CancleEmpValidator1",
                "[server] op initemp on tsrsc_induction [41] {\"ishasright\":\"true\"}: success",
                "[server] op cancleemp on tsrsc_induction [41] {\"ishasright\":\"true\"}: success", L + "success: 取消入职成功。");
        // The induction form opens only after the ok confirm, and a refresh follows the
        // cancellation.
        assertTrue(lines.indexOf(opened) > lines.indexOf(confirmed));
        assertTrue(lines.lastIndexOf(L + "op refresh: success") > lines.indexOf(L + "success: 取消入职成功。"));
    }

    @Test
    void failedChecksRefuseAndClosedDialogsRefreshTheList() {
        List<String> lines = Scenarios.run("appfile_list_refused.json");
        // The manager dialog receives the org id as the string "1".
        String manager = L + "show form tsrsc_modifymanager Modal ADDNEW params {\"SELECT_ORG_ID\":\"1\"} callback tsrsc_modifymanager";
        has(lines, L + "operation result: failed [候选人已有录用申请]", L + "op newoffer: cancelled",
                L + "error: 没有新增入职权限", L + "op newinduction: cancelled", manager,
                L + "op deleteinduction: success");
        // A refresh follows the manager dialog, and the last refresh comes after deleteinduction.
        assertTrue(lines.indexOf(L + "op refresh: success") > lines.indexOf(manager));
        assertTrue(lines.lastIndexOf(L + "op refresh: success") > lines.indexOf(L + "op deleteinduction: success"));
    }
}
