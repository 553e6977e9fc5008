package kd.tsc.tsrsc.formplugin.web.offernotice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferNoticeBillEditTest {
    private static String line(List<String> lines, String start) {
        return lines.stream().filter(l -> l.startsWith(start)).findFirst().orElse("none: " + start);
    }

    @Test
    void newNoticeIsPrefilledFromTheFileAndItsLatestOffer() {
        List<String> lines = Scenarios.run("offernotice_new.json");
        assertEquals("[tsrsc_offernotice] open ADDNEW caption: 录用通知单-张三", lines.get(0));
        assertEquals("[tsrsc_offernotice] text emailoffertext: <p>[姓名]，欢迎加入</p>", lines.get(1));
        String data = line(lines, "data tsrsc_offernotice");
        assertTrue(data.contains("\"appfile\":11,\"org\":1,\"invaliddate\":\"2027-01-31 00:00:00\",\"offertemplate\":51,"
                + "\"offerbillno\":\"OF-1\",\"offerbill\":41"), data);
        Matcher code = Pattern.compile("\"maincode\":\"([^\"]+)\"").matcher(data);
        assertTrue(code.find() && new String(Base64.getDecoder().decode(code.group(1))).matches("[A-Za-z0-9]{6}"), data);
    }

    @Test
    void variablesGoIntoTheLetterAndMessagesAndPreviewsReplaceThem() {
        List<String> lines = Scenarios.run("offernotice_new.json");
        assertTrue(lines.contains("[tsrsc_offernotice] invoke emailoffertext insertText [\"[姓名]\"]"));
        assertTrue(line(lines, "[tsrsc_offernotice] show form tsrbd_msgtemplatepreview")
                .contains("\"content\":\"<p>张三，欢迎加入</p>张三\""));
        assertTrue(lines.contains("[tsrsc_offermsgchannel] invoke emailrichtext insertText [\"[姓名]\"]"));
        assertTrue(line(lines, "[tsrsc_offermsgchannel] invoke emailrichtext insertText [\"<a data-url=\\\"[链接]\\\"")
                .endsWith(">链接</a>\"]"));
        String email = line(lines, "[tsrsc_offermsgchannel] show form tsrbd_msgtemplatepreview NonModal ADDNEW params {\"tabItems\":[{\"category\":\"email\"");
        assertTrue(email.contains("\"content\":\"<p>张三您好</p>张三<a data-url=\\\"http://localhost/ierp/index.html?formId=tsrsc_offerletter&amp;bizCustomParam=0&amp;expiretime=20270131000000\\\"")
                && email.endsWith("\"emailtheme\":\"张三的录用通知\"}"), email);
        assertTrue(lines.contains("[tsrsc_offermsgchannel] show form tsrbd_msgtemplatepreview NonModal ADDNEW params "
                + "{\"tabItems\":[{\"category\":\"shortMsg\",\"content\":\"张三您好张三\",\"tabName\":\"短信\"}]}"));
    }

    @Test
    void generatedLetterPdfIsEncryptedWithTheNoticeCodeAndLocksPdfCreation() throws IOException {
        List<String> lines = Scenarios.run("offernotice_new.json");
        Matcher code = Pattern.compile("\"maincode\":\"([^\"]+)\"").matcher(line(lines, "data tsrsc_offernotice"));
        assertTrue(code.find());
        String password = new String(Base64.getDecoder().decode(code.group(1)));
        assertTrue(lines.contains("[tsrsc_offermsgchannel] text seclabel: 邮件中添加的录用通知书附件已加密（密码：" + password
                + "），建议将密码单独发送给收件人，以保证信息安全。"));
        assertTrue(lines.contains("[tsrsc_offermsgchannel] enable false: createpdfflex"));
        assertTrue(line(lines, "store bd_attachment").contains("\"name\":\"录用通知书-张三.pdf\""));
        assertTrue(line(lines, "store bd_attachment").contains("\"filesource\":999"));
        byte[] pdf = Host.current().files().values().iterator().next();
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(pdf).close());
        try (PDDocument document = PDDocument.load(pdf, password)) {
            assertEquals("张三，欢迎加入 张三", new PDFTextStripper().getText(document).trim().replaceAll("\\s+", " "));
        }
    }

    @Test
    void closingANewNoticeWithChangesAsks() {
        assertTrue(Scenarios.run("offernotice_new.json").contains("[tsrsc_offernotice] ask before closing, changed: msgtemplate"));
    }
}
