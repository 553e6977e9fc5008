/*
 * Checks the message-channel pages of the offer notice. Each chosen channel gets its own page with
 * template and recipients, and switching channels rebuilds the pages. A new notice fills variables
 * into the letter and the messages and produces a password-encrypted PDF of the letter. pdfText
 * reads the file the stub host holds so the tests can check the generated letter and its
 * encryption. line and code are shared helpers from the notice bill test.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import static kd.tsc.tsrsc.formplugin.web.Scenarios.count;
import static kd.tsc.tsrsc.formplugin.web.Scenarios.has;
import static kd.tsc.tsrsc.formplugin.web.offernotice.OfferNoticeBillEditTest.code;
import static kd.tsc.tsrsc.formplugin.web.offernotice.OfferNoticeBillEditTest.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.tsc.tsrsc.formplugin.web.Scenarios;

class OfferMsgChannelEditTest {
    private static final String C = "[tsrsc_offermsgchannel] ";
    private static final String N = "[tsrsc_offernotice] ";

    private static String pdfText(String password) throws IOException {
        // Opens the first file in Host.current().files() with the given password; PDFBox throws
        // InvalidPasswordException when the password is wrong. Runs of whitespace collapse to one
        // space so line breaks in the PDF do not affect comparisons, and try-with-resources closes
        // the document.
        try (PDDocument document = PDDocument.load(Host.current().files().values().iterator().next(), password)) {
            return new PDFTextStripper().getText(document).trim().replaceAll("\\s+", " ");
        }
    }

    @Test
    void eachChosenChannelGetsAPageWithItsTemplateAndRecipientsAndSwitchesRebuildThePages() throws IOException {
        List<String> lines = Scenarios.run("offernotice_channels.json");
        // The email page gets title, attachment 81, one recipient and one empty cc row, and the
        // SMS page gets one recipient and its template text; the run ends with createpdfflex
        // disabled.
        has(lines, C + "text channelname: 邮件", C + "visible true: emailflex", C + "text channelname: 短信",
                C + "visible true: shortmsgflex", C + "text emailrichtext: <p>[姓名]您好</p>", C + "visible true: freeflex",
                "data tsrsc_offermsgchannel: {\"emailtitle\":\"[姓名]的录用通知\",\"attachmentfield\":[{\"fbasedataid\":81}],"
                        + "\"emailrecentry\":[{\"emailrecipient\":\"zs@x.com\"}],\"emailccpersonentry\":[{\"emailccperson\":\"\"}]}",
                "data tsrsc_offermsgchannel: {\"smsrecipiententry\":[{\"smsrecipient\":\"13800000000\"}],\"smstempcontext\":\"[姓名]您好\","
                        + "\"attachmentfield\":[]}",
                N + "visible false: flexmsginte", N + "delete controls from msgrecpflex: msgrecpflex5",
                N + "add controls to msgrecpflex: [msgrecpflex7]", N + "delete controls from msgrecpflex: msgrecpflex6",
                C + "op addfree: success", C + "enable false: createpdfflex");
        // The check-in email page has the same template but a different recipient.
        assertTrue(lines.contains("data tsrsc_offermsgchannel: {\"emailtitle\":\"[姓名]的录用通知\",\"attachmentfield\":[{\"fbasedataid\":81}],"
                + "\"emailrecentry\":[{\"emailrecipient\":\"hr@x.com\"}],\"emailccpersonentry\":[{\"emailccperson\":\"\"}]}"), "check-in page");
        // After a recipient row is added, its title is hidden, and the next four lines must follow
        // exactly: the new row's empty placeholder, then the first row's remove button shown,
        // hidden again, and its title shown.
        int added = lines.indexOf(C + "visible false: emailrecentry[1] titleflex");
        assertEquals(Arrays.asList(C + "visible true: emailrecentry[1] emptyflex", C + "visible true: emailrecentry[0] reducevectorap",
                C + "visible false: emailrecentry[0] reducevectorap", C + "visible true: emailrecentry[0] titleflex"),
                lines.subList(added + 1, added + 5));
        // Four lines target msginteflex because the check-in pages are shown again each time they
        // are switched on.
        assertEquals(4, count(lines, "\"targetKey\":\"msginteflex\""), "check-in pages shown again when switched on");
        assertEquals(1, count(lines, "base64 of {\\\"id\\\":7,"), "the page of the new channel");
        assertEquals(0, count(lines, "seclabel"), "without encryption no password is shown");
        // Without encryption no password label appears, and the generated PDF opens without a
        // password and yields no text.
        assertEquals("", pdfText(""));
    }

    @Test
    void newNoticeIsPrefilledVariablesGoIntoTheLetterAndMessagesAndTheLetterPdfIsEncrypted() throws IOException {
        List<String> lines = Scenarios.run("offernotice_new.json");
        // The first two log lines must be the caption and the letter template.
        assertEquals(N + "open ADDNEW caption: 录用通知单-张三", lines.get(0));
        assertEquals(N + "text emailoffertext: <p>[姓名]，欢迎加入</p>", lines.get(1));
        assertTrue(line(lines, "data tsrsc_offernotice").contains("\"appfile\":11,\"org\":1,\"invaliddate\":\"2027-01-31 00:00:00\","
                + "\"offertemplate\":51,\"offerbillno\":\"OF-1\",\"offerbill\":41"));
        // The password is the decoded maincode of the notice and must be six letters or digits.
        String password = code(lines);
        assertTrue(password.matches("[A-Za-z0-9]{6}"));
        has(lines, N + "ask before closing, changed: msgtemplate", N + "invoke emailoffertext insertText [\"[姓名]\"]",
                C + "invoke emailrichtext insertText [\"[姓名]\"]", C + "show form tsrbd_msgtemplatepreview NonModal ADDNEW params "
                        + "{\"tabItems\":[{\"category\":\"shortMsg\",\"content\":\"张三您好张三\",\"tabName\":\"短信\"}]}");
        // The preview fills both the variable in the template and the one inserted after it.
        assertTrue(line(lines, N + "show form tsrbd_msgtemplatepreview").contains("\"content\":\"<p>张三，欢迎加入</p>张三\""));
        // Inserting a link puts in an anchor whose data-url is the link placeholder.
        assertTrue(line(lines, C + "invoke emailrichtext insertText [\"<a data-url=\\\"[链接]\\\"").endsWith(">链接</a>\"]"));
        String email = line(lines, C + "show form tsrbd_msgtemplatepreview NonModal ADDNEW params {\"tabItems\":[{\"category\":\"email\"");
        // In the email preview the link placeholder becomes the offer-letter page URL, with &
        // escaped as &amp; and the expiry time appended, and the subject has the name filled in.
        assertTrue(email.contains("\"content\":\"<p>张三您好</p>张三<a data-url=\\\"http://localhost/ierp/index.html?formId=tsrsc_offerletter"
                + "&amp;bizCustomParam=0&amp;expiretime=20270131000000\\\"") && email.endsWith("\"emailtheme\":\"张三的录用通知\"}"), email);
        // The security label shows the same password that decodes from maincode.
        has(lines, C + "text seclabel: 邮件中添加的录用通知书附件已加密（密码：" + password + "），建议将密码单独发送给收件人，以保证信息安全。",
                C + "enable false: createpdfflex");
        // The stored attachment's file name includes the candidate's name.
        assertTrue(line(lines, "store bd_attachment").matches(".*\"name\":\"录用通知书-张三.pdf\".*\"filesource\":999.*"));
        // An empty password must fail, and the decoded password yields the filled letter text.
        assertThrows(InvalidPasswordException.class, () -> pdfText(""));
        assertEquals("张三，欢迎加入 张三", pdfText(password));
    }

    @Test
    void anEmailTemplateWithoutAttachmentsFillsTitleAndBody() {
        // A template without attachments gives an empty attachment list and blank recipient and cc
        // rows.
        has(Scenarios.run("offernotice_template_noattach.json"), C + "text emailrichtext: <p>您好</p>",
                "data tsrsc_offermsgchannel: {\"emailtitle\":\"录用通知\",\"attachmentfield\":[],"
                        + "\"emailrecentry\":[{\"emailrecipient\":\"\"}],\"emailccpersonentry\":[{\"emailccperson\":\"\"}]}");
    }
}
