package kd.tsc.tsrsc.formplugin.web.resume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrsc.formplugin.web.Scenarios;

class CandidateBaseEditPluginTest {
    @Test
    void attachmentSaveStoresNewFilesDropsRemovedOnesAndWaitsForUploads() {
        List<String> lines = Scenarios.run("candidate_attachments.json");
        assertEquals(2, Scenarios.count(lines, "[tsrsc_candidate] tip: 附件上传中，请稍后再试。"));
        assertEquals(2, Scenarios.count(lines, "[tsrsc_candidate] success: 保存成功。"));
        assertTrue(lines.contains("store bos_attachment 100001: deleted"));
        List<String> stored = lines.stream().filter(l -> l.startsWith("store bos_attachment") && !l.endsWith("deleted"))
                .collect(Collectors.toList());
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).contains("\"name\":\"cv.pdf\",\"url\":\"/tenant/account/attachments/"), stored.get(0));
        assertTrue(stored.get(0).contains("\"creator\":7"), stored.get(0));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("store tsrsc_appfilesocial 1:") && l.contains("\"modifier\":7")));
    }
}
