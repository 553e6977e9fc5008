/*
 * Checks the filters on the partner tenant's two org lookups. Each lookup excludes the org already
 * picked in the other field. Unless the user may see all orgs, each is also limited to the
 * permitted ids.
 */
package kd.tsc.tsrsc.formplugin.web.partnertenant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class PartnerTenantEditPluginTest {
    private static final String F = "[tsrsc_partnertenant] f7 ";

    @Test
    void eachOrgLookupExcludesTheOtherAndKeepsToPermittedOrgs() {
        List<String> lines = Scenarios.run("partnertenant_orgs.json");
        // Before anything is picked, hrorgfield carries only the permission filter. Once
        // joinsysorg holds 12, 12 is dropped from hrorgfield's choices, and joinsysorg in turn
        // drops 11.
        assertTrue(lines.contains(F + "hrorgfield filters [id in [11,12,13]] choices [11, 12, 13]"));
        assertTrue(lines.contains(F + "hrorgfield filters [id != 12, id in [11,12,13]] choices [11, 13]"));
        assertTrue(lines.contains(F + "joinsysorg filters [id != 11, id in [11,12,13]] choices [12, 13]"));
    }

    @Test
    void allOrgPermissionKeepsOnlyTheExclusion() {
        // With all-org permission the id-in filter is absent and only the exclusion of 12 remains.
        assertTrue(Scenarios.run("partnertenant_allorgs.json").contains(F + "hrorgfield filters [id != 12] choices [11]"));
    }
}
