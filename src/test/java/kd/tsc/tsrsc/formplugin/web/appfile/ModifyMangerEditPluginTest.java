/*
 * Runs two scenarios of the tsrsc_modifymanager F7 lookups and checks the logged filters and
 * choices. With restricted permission, each lookup is limited to the permitted orgs, or to org 0
 * when none are permitted; with all-org permission no filter is added.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class ModifyMangerEditPluginTest {
    private static final String F = "[tsrsc_modifymanager] f7 ";

    @Test
    void lookupsKeepToPermittedOrgsAndOrgZeroWhenNone() {
        List<String> lines = Scenarios.run("modifymanager_f7.json");
        assertTrue(lines.contains(F + "appfile filters [org in [11]] choices [1]"));
        // With no permitted org for positions, the filter becomes org 0, so no position matches
        // and the choices list is empty.
        assertTrue(lines.contains(F + "applposition filters [org in [0]] choices []"));
    }

    @Test
    void allOrgPermissionAddsNoFilter() {
        List<String> lines = Scenarios.run("modifymanager_allorgs.json");
        assertTrue(lines.contains(F + "appfile filters [] choices []"));
        assertTrue(lines.contains(F + "applposition filters [] choices []"));
    }
}
