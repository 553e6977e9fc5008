package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppfileHeadInfoEditPluginTest {
    private static void assertShown(String scenario, String... lines) {
        List<String> out = Scenarios.run(scenario);
        for (String line : lines) {
            assertTrue(out.contains((line.startsWith("data") ? "" : "[tsrsc_appfileheadinfo] ") + line), line + " in " + out);
        }
    }

    @Test
    void cardShowsTheCandidatesContactsAvatarAndHintsForMissingFields() {
        assertShown("appfile_headinfo.json", "text labelap: 13800000000", "text labelap1: -",
                "image headsculpture: http://image.server/tsrsc/head/5.png",
                "visible false: labelap2", "visible true: labelap22", "visible false: labelap23",
                "visible true: labelap24", "visible true: labelap25", "visible true: labelap26",
                "visible false: labelap28", "data tsrsc_appfileheadinfo: {\"appfile\":1,\"candidate\":5}");
    }

    @Test
    void candidateWithoutContactOrPictureGetsDashesAndTheDefaultPicture() {
        assertShown("appfile_headinfo_empty.json", "text labelap: -", "text labelap1: -",
                "image headsculpture: /images/pc/emotion/default_person_82_82.png");
    }
}
