/*
 * Opens the recruitment statistics form and compares its data after each filter change. The counts
 * of application files, offers and inductions shrink as the filters narrow.
 */
package kd.tsc.tsrsc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class DataStatisticsFormPluginTest {
    private static final String D = "data tsrsc_datastatistics: {\"startdate\":\"";

    @Test
    void opensOnLastMonthAndRecountsOnEachFilter() {
        // The default range is last month. atEndOfMonth gives its real last day, whether the month
        // has 28 or 31 days.
        YearMonth last = YearMonth.from(LocalDate.now().minusMonths(1));
        String end = last.atEndOfMonth() + " 00:00:00\"";
        // With last month's default range every count is 0. An earlier start raises the files to
        // 4, the end cuts them to 3, category 5 to 2, and position 8 to 1.
        assertEquals(Arrays.asList("[tsrsc_datastatistics] open ADDNEW",
                D + last.atDay(1) + " 00:00:00\",\"appfilenum\":0,\"offernum\":0,\"inductionnum\":0,\"enddate\":\"" + end + "}",
                D + "2000-01-01 00:00:00\",\"appfilenum\":4,\"offernum\":2,\"inductionnum\":2,\"enddate\":\"" + end + "}",
                D + "2000-01-01 00:00:00\",\"appfilenum\":3,\"offernum\":2,\"inductionnum\":2,"
                        + "\"enddate\":\"2000-01-31 00:00:00\"}",
                D + "2000-01-01 00:00:00\",\"appfilenum\":2,\"offernum\":2,\"inductionnum\":1,"
                        + "\"enddate\":\"2000-01-31 00:00:00\",\"reccategory\":5}",
                D + "2000-01-01 00:00:00\",\"appfilenum\":1,\"offernum\":1,\"inductionnum\":0,"
                        + "\"enddate\":\"2000-01-31 00:00:00\",\"reccategory\":5,\"position\":8}"),
                Scenarios.run("datastatistics_counts.json"));
    }
}
