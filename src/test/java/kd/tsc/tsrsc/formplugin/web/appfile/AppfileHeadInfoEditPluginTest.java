/*
 * Checks the candidate card tsrsc_appfileheadinfo: contact labels fall back to "-", the picture
 * falls back to a default image, and the hint labels labelap2 to labelap28 show per field. The
 * card's data holds the appfile and candidate ids.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class AppfileHeadInfoEditPluginTest {
    private static final String H = "[tsrsc_appfileheadinfo] ";

    @Test
    void cardShowsTheCandidatesContactsAvatarAndHintsForMissingFields() {
        has(Scenarios.run("appfile_headinfo.json"), H + "text labelap: 13800000000", H + "text labelap1: -",
                H + "image headsculpture: http://image.server/tsrsc/head/5.png",
                H + "visible false: labelap2", H + "visible true: labelap22", H + "visible false: labelap23",
                H + "visible true: labelap24", H + "visible true: labelap25", H + "visible true: labelap26",
                H + "visible false: labelap28", "data tsrsc_appfileheadinfo: {\"appfile\":1,\"candidate\":5}");
    }

    @Test
    void candidateWithoutContactOrPictureGetsDashesAndTheDefaultPictureAndACardWithoutParentOpensEmpty() {
        // With no contact or picture, both labels read "-" and the default person image is used.
        has(Scenarios.run("appfile_headinfo_empty.json"), H + "text labelap: -", H + "text labelap1: -",
                H + "image headsculpture: /images/pc/emotion/default_person_82_82.png");
        // Without a parent form the card opens in ADDNEW with empty data.
        has(Scenarios.run("appfile_headinfo_noparent.json"), H + "open ADDNEW", "data tsrsc_appfileheadinfo: {}");
    }
}
