/*
 * Opens an education record with until-now ticked. Choosing another school unlocks the school
 * record, and the two dates bound each other. A successful save refreshes the candidate, while the
 * do-nothing save is cancelled.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CaneduexpEditPluginTest {
    @Test
    void untilNowLoadsTickedOtherSchoolUnlocksTheRecordAndSaveDoNothingRefreshesTheCandidate() {
        List<String> lines = Scenarios.run("caneduexp_edit.json");
        int open = lines.indexOf("[tsrsc_caneduexp] open EDIT");
        // The two lines right after opening enable the school record and set the graduation
        // minimum from the admission date.
        assertEquals(Arrays.asList("[tsrsc_caneduexp] enable true: schoolrecord",
                "[tsrsc_caneduexp] min date gradutiondate: 2015-09-01 00:00:00"), lines.subList(open + 1, open + 3));
        // Until-now is ticked on load, so the graduation date is locked.
        assertTrue(lines.contains("[tsrsc_caneduexp] enable false: gradutiondate"));
        assertTrue(lines.contains("[tsrsc_caneduexp] enable false: schoolrecord"));
        assertTrue(lines.contains("[tsrsc_caneduexp] max date admissiondate: 2019-07-01 00:00:00"));
        int save = lines.indexOf("[tsrsc_caneduexp] op save: success");
        // save > 0 proves the save happened, and the candidate refresh must follow it.
        assertTrue(save > 0 && save < lines.indexOf("[tsrsc_candidate] op refresh: success"));
        assertTrue(lines.contains("[tsrsc_caneduexp] op save_donothing: cancelled"));
        // The stored row has until-now cleared and an empty school record.
        assertTrue(lines.contains("store tsrsc_caneduexp 10: {\"id\":10,\"candidate\":1,\"graduateschool\":2,\"schoolrecord\":{},"
                + "\"admissiondate\":\"2015-09-01\",\"gradutiondate\":\"2019-07-01 00:00:00\",\"isuntilnow\":false}"));
    }
}
