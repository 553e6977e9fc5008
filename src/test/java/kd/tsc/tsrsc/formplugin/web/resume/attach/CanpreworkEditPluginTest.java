/*
 * Checks the work-experience and project forms. The start date becomes the end's minimum, or the
 * end caps the start. Ticking until-now locks the end date and stores the far-future end.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CanpreworkEditPluginTest {
    @Test
    void workAndProjectDatesBoundEachOtherAndUntilNowSavesTheFarFutureDate() {
        List<String> lines = Scenarios.run("experience_until_now.json");
        assertTrue(lines.contains("[tsrsc_canprework] min date enddate: 2020-01-01 00:00:00"));
        assertTrue(lines.contains("[tsrsc_canprework] enable false: enddate"));
        assertTrue(lines.contains("[tsrsc_canprojectexp] max date startdate: 2022-06-30 00:00:00"));
        assertTrue(lines.contains("[tsrsc_canprojectexp] enable false: enddate"));
        // The work record keeps its start, while until-now replaces the end with the far-future
        // date.
        assertTrue(lines.contains("store tsrsc_canprework 100001: {\"candidate\":1,\"isuntilnow\":true,"
                + "\"startdate\":\"2020-01-01 00:00:00\",\"enddate\":\"2999-12-31 00:00:00\",\"id\":100001}"));
        assertTrue(lines.contains("store tsrsc_canprojectexp 100002: {\"candidate\":1,\"isuntilnow\":true,"
                + "\"enddate\":\"2999-12-31 00:00:00\",\"id\":100002}"));
    }
}
