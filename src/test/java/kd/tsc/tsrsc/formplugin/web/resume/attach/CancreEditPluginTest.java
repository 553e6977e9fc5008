/*
 * Checks that a certificate's issue and expiry dates bound each other, and that marking it as
 * having no fixed term clears the expiry before the record is stored.
 */
package kd.tsc.tsrsc.formplugin.web.resume.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CancreEditPluginTest {
    @Test
    void issueAndExpiryBoundEachOtherAndNoFixedTermClearsTheExpiry() {
        List<String> lines = Scenarios.run("cancre_dates.json");
        // Filtering on " date " keeps the five bound changes in order. Both fields start with open
        // limits. The issue date then becomes expiry's minimum, and the expiry caps the issue
        // date. When the expiry is cleared, the open cap returns.
        assertEquals(Arrays.asList("[tsrsc_cancre] min date expirationdate: 1900-01-01 00:00:00",
                "[tsrsc_cancre] max date issuedate: 2999-12-31 00:00:00",
                "[tsrsc_cancre] min date expirationdate: 2020-03-01 00:00:00",
                "[tsrsc_cancre] max date issuedate: 2025-03-01 00:00:00",
                "[tsrsc_cancre] max date issuedate: 2999-12-31 00:00:00"),
                lines.stream().filter(l -> l.contains(" date ")).collect(Collectors.toList()));
        // The stored record has no expiration date at all, only the issue date and the
        // no-fixed-term flag.
        assertTrue(lines.contains("store tsrsc_cancre 100001: {\"candidate\":1,\"issuedate\":\"2020-03-01 00:00:00\","
                + "\"isnofixedterm\":true,\"id\":100001}"));
    }
}
