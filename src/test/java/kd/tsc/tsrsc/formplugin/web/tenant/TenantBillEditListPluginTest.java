/*
 * Checks the tenant's org grid. A save with no default org is refused, the org lookup skips orgs
 * already in the grid, and an empty grid saves.
 */
package kd.tsc.tsrsc.formplugin.web.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class TenantBillEditListPluginTest {
    private static final String F = "[tsrsc_tenant] ";

    /** A picked org becomes the default when no row is; a later pick leaves an existing default. */
    @Test
    void orgGridKeepsOneDefaultRow() {
        // The first save is refused until a default exists. The lookup excludes 11, already in a
        // row, and keeps to permitted ids. The final data and store lines differ, and the store
        // holds one default row.
        assertEquals(Arrays.asList(F + "open EDIT", F + "error: 请设置“默认招聘管理组织”。", F + "op save: cancelled",
                F + "f7 hrorgfield filters [id not in [11], id in [11,12,13]] choices [12, 13]", F + "op save: success",
                "data tsrsc_tenant: {\"id\":1,\"entryentity\":[{\"id\":2,\"hrorgfield\":11,\"defaultorg\":true},"
                        + "{\"id\":3,\"hrorgfield\":13,\"defaultorg\":false}]}",
                "store tsrsc_tenant 1: {\"id\":1,\"entryentity\":[{\"id\":2,\"hrorgfield\":11},"
                        + "{\"id\":3,\"hrorgfield\":12,\"defaultorg\":true}]}"),
                Scenarios.run("tenant_orgs.json"));
    }

    @Test
    void emptyGridSaves() {
        assertTrue(Scenarios.run("tenant_empty.json").contains(F + "op save: success"));
    }
}
