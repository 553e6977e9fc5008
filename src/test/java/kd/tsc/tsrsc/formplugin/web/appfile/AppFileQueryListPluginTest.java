package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppFileQueryListPluginTest {
    private static final String L = "[tsrsc_appfilesocial_list] ";

    private static void assertInOrder(List<String> lines, String... expected) {
        int at = -1;
        for (String line : expected) {
            int next = lines.subList(at + 1, lines.size()).indexOf(L + line);
            assertTrue(next >= 0, line + " in " + lines);
            at += next + 1;
        }
    }

    @Test
    void rowsFollowTheDataRuleNewestFirstAndLinksOpenTheLatestBills() {
        assertInOrder(Scenarios.run("appfile_list_links.json"),
                "rows [3, 1] filters [org = 1] order modifytime desc,createtime desc",
                "show form tsrsc_appfilesocial MainNewTabPage VIEW pk 3",
                "show form tsrsc_jobposition Modal VIEW pk 11",
                "show form tsrsc_offer MainNewTabPage VIEW pk 22",
                "tip: 数据不存在，请重新刷新页面。",
                "show form tsrsc_induction MainNewTabPage VIEW pk 41");
    }

    @Test
    void offerAndNoticeOperationsCheckTheSelectionAndConfirmBeforeOpeningTheBill() {
        List<String> lines = Scenarios.run("appfile_list_offer.json");
        assertInOrder(lines, "tip: 至少选择1条数据执行", "tip: 只能选择1条数据执行",
                "error: 无“招聘录用定薪”的“新增”权限，请联系管理员。",
                "confirm newofferConfirm: 已为候选人发送过录用通知（编号：N1），确认发起录用申请吗？",
                "show form tsrsc_offer MainNewTabPage ADDNEW params {\"appFileId\":2}",
                "confirm newNoticeNoPassConfirm: 候选人录用审批未通过（编号：O1），确认新增录用通知吗？",
                "confirm newNoticeStatusConfirm: 已为候选人发送过录用通知（编号：N1），原有录用通知单将会失效，确认新增并重新编辑吗？",
                "show form tsrsc_offernotice MainNewTabPage ADDNEW params {\"appFileId\":2}",
                "confirm sendnoticeConfirm: 已发送过录用通知，确认再次发送吗？", "op sendnotice: success",
                "tip: 只能选择1条数据执行", "op invalidnotice: success", "op refresh: success",
                "show form tsrsc_offerreply Modal ADDNEW params {\"appfileId\":2,\"noticeId\":31} callback tsrsc_offerreply");
        assertEquals(2, Scenarios.count(lines, "confirm newNotice"));
    }

    @Test
    void inductionOperationsGoThroughTheSecondConfirmAndTheLatestInduction() {
        List<String> lines = Scenarios.run("appfile_list_induction.json");
        assertInOrder(lines,
                "show form tsrbd_secondconfirm Modal VIEW params {\"waittips\":\"确认继续？\",\"prompttext\":\"已有入职单\"} callback newinduction_action",
                "show form tsrbd_secondconfirm Modal VIEW params {\"clickKey\":\"ok\",\"prompttext\":\"确认继续？\"} callback newinduction_action",
                "show form tsrsc_induction MainNewTabPage ADDNEW params {\"appfileId\":2}",
                "error: 入职协同单数据不存在。", "op initemp: success",
                "show form tsrbd_secondconfirm Modal VIEW params {\"prompttext\":\"确认取消入职？\"} callback CancleEmpValidator1",
                "success: 取消入职成功。", "op refresh: success");
        assertTrue(lines.containsAll(Arrays.asList(
                "[server] op initemp on tsrsc_induction [41] {\"ishasright\":\"true\"}: success",
                "[server] op cancleemp on tsrsc_induction [41] {\"ishasright\":\"true\"}: success")));
    }

    @Test
    void failedChecksRefuseAndClosedDialogsRefreshTheList() {
        assertInOrder(Scenarios.run("appfile_list_refused.json"),
                "operation result: failed [候选人已有录用申请]", "op newoffer: cancelled",
                "error: 没有新增入职权限", "op newinduction: cancelled",
                "show form tsrsc_modifymanager Modal ADDNEW params {\"SELECT_ORG_ID\":\"1\"} callback tsrsc_modifymanager",
                "op refresh: success", "op deleteinduction: success", "op refresh: success");
    }
}
