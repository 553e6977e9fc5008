/*
 * Checks the onboarding list. It opens with rows ordered newest first by createtime, and a link
 * opens the chosen bill in VIEW mode in a new tab. At the end the delete reports success, then an
 * error that the data no longer exists, then row 52 stored as deleted.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class InductionListPluginTest {
    private static final String L = "[tsrsc_induction_list] ";

    @Test
    void newestFirstALinkOpensTheBillInViewAndAGoneRowGivesAnError() {
        List<String> lines = Scenarios.run("induction_list.json");
        // The first four log lines must be exactly these, in this order.
        assertEquals(Arrays.asList(L + "open list of tsrsc_induction", L + "rows [52, 51] order createtime desc",
                L + "show form tsrsc_induction MainNewTabPage VIEW pk 51",
                "[tsrsc_induction] open VIEW caption: 入职协同申请单-张三"), lines.subList(0, 4));
        assertEquals(Arrays.asList(L + "op delete: success", L + "error: 数据已不存在，请刷新页面。",
                "store tsrsc_induction 52: deleted"), lines.subList(lines.size() - 3, lines.size()));
    }
}
