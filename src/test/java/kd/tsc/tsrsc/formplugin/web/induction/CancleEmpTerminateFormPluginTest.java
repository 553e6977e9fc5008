/*
 * Checks that in the termination dialog a cancel followed by ok returns the entered termination
 * fields, encoded, to the caller exactly once and then closes the dialog.
 */
package kd.tsc.tsrsc.formplugin.web.induction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CancleEmpTerminateFormPluginTest {
    @Test
    void okReturnsTheTerminationDataAndCloses() {
        List<String> lines = Scenarios.run("cancleemp_ok.json");
        int cancel = lines.indexOf("[tsrsc_cancleemp] op cancel: success");
        int ok = lines.indexOf("[tsrsc_cancleemp] op ok: success");
        // indexOf gives -1 when a line is absent, so the first condition also requires that cancel
        // was logged; ok must come after it.
        assertTrue(cancel >= 0 && ok > cancel);
        assertEquals(1, Scenarios.count(lines, "return data"));
        assertEquals(1, Scenarios.count(lines, "closed"));
        // The encoded return data must be the line right after ok, and the close the line after
        // that.
        assertEquals("[tsrsc_cancleemp] return data: base64 of "
                + "{\"clickKey\":\"ok\",\"breakuptype\":21,\"breakupremarks\":\"不来了\",\"breakupreason\":31}",
                lines.get(ok + 1));
        assertEquals("[tsrsc_cancleemp] closed", lines.get(ok + 2));
    }
}
