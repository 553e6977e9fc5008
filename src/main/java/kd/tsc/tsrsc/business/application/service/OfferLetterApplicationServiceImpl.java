/*
 * Fills offer-letter templates and turns them into PDF attachments. getHrKeyWordReplaceWithScene
 * gathers variable values for a scene from the bill and any extra entities, keyed by variable id,
 * and passes them with the scene's label map to EmailMessageParser. addOfferLetterPdf runs that
 * replacement on the parent view's letter text, renders the result through the private pdf method,
 * uploads the file, records a bd_attachment row and appends it to the channel page's attachment
 * field. The class keeps no fields, so no state carries over between calls.
 */
package kd.tsc.tsrsc.business.application.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.infrastructure.client.keyword.IKeywordMappingService;

/**
 * 录用通知书应用服务：变量值取自单据及附加数据，按变量名称替换正文中的 [名称]
 */
public class OfferLetterApplicationServiceImpl implements IOfferLetterApplicationService {
    @Override
    public String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                               long sceneId) {
        // Delegates with no extra entities, so every value comes from the bill alone.
        return getHrKeyWordReplaceWithScene(bill, customParams, template, sceneId, null);
    }

    @Override
    public String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                               long sceneId, Map<String, DynamicObject> additionalEntities) {
        List<Long> variableIds = CfgMsgFormService.getCommonVariableIdsBySceneId(sceneId);
        Map<String, String> custom = new HashMap<>();
        // Custom parameters are stringified with String.valueOf, so a null value becomes the text
        // "null".
        for (Map.Entry<String, Object> entry : customParams.entrySet()) {
            custom.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        List<DynamicObject> sources = new ArrayList<>();
        // The bill is read first and extra entities afterwards, so a variable that both supply
        // takes the extra entity's value.
        sources.add(bill);
        if (additionalEntities != null) {
            sources.addAll(additionalEntities.values());
        }
        Map<String, Object> values = new HashMap<>();
        for (DynamicObject source : sources) {
            // Each source is mapped against the same scene variables and custom parameters. Values
            // are keyed by variable id as a string, and a later source overwrites an earlier one
            // with the same id.
            IKeywordMappingService.getInstance().getKeyWordRepMapWithCustomByDyn(sceneId, source, variableIds, custom)
                    .forEach((id, text) -> values.put(String.valueOf(id), text));
        }
        // The parser receives the template, the values by id and the scene's label-to-variable
        // map, and it returns the final text.
        return new EmailMessageParser().parseMessage(template, values,
                CfgMsgFormService.constructLabelVariablesMapNew(sceneId));
    }

    @Override
    public Map<String, String> getOfferLetterLinkCustomParam(long noticeId, Date invaliddate) {
        Map<String, String> params = new HashMap<>();
        // Builds the link from the platform's domain context URL, the notice id as bizCustomParam
        // and the expiry as a 14-digit year-to-second stamp. For example, notice 123 gives a URL
        // ending in "bizCustomParam=123&expiretime=" followed by that stamp.
        params.put("offerletterlink", UrlService.getDomainContextUrl() + "/index.html?formId=tsrsc_offerletter&bizCustomParam="
                + noticeId + "&expiretime=" + HRDateTimeUtils.format(invaliddate, "yyyyMMddHHmmss"));
        return params;
    }

    @Override
    public void addOfferLetterPdf(IFormView channelView, DynamicObject offerNotice, String password) {
        // The letter text is taken from the emailoffertext rich-text control of the page that
        // opened the channel view, not from the notice record.
        RichTextEditor letter = channelView.getParentView().getControl("emailoffertext");
        // No custom parameters are passed, so only the notice's own values and the scene's
        // variables fill the letter.
        String html = getHrKeyWordReplaceWithScene(offerNotice, new HashMap<>(), letter.getText(), 1070L);
        String name = "录用通知书-" + offerNotice.getString("appfile.name") + ".pdf";
        // A random UUID folder keeps two uploads with the same file name, such as two letters for
        // one candidate, from sharing a path.
        String url = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
                "/tsrsc/offerletter/" + UUID.randomUUID() + "/" + name, new ByteArrayInputStream(pdf(html, password))));
        HRBaseServiceHelper attachments = new HRBaseServiceHelper("bd_attachment");
        DynamicObject attachment = attachments.generateEmptyDynamicObject();
        attachment.set("name", name);
        attachment.set("url", url);
        // The attachment record keeps the uploaded URL and is marked with filesource 999.
        attachment.set("filesource", 999);
        attachments.saveOne(attachment);
        List<Object> ids = new ArrayList<>();
        // Existing attachment ids are collected first and the new id is appended, because setValue
        // replaces the whole field with the array given.
        channelView.getModel().getDataEntity(true).getDynamicObjectCollection("attachmentfield")
                .forEach(row -> ids.add(row.getLong("fbasedataid.id")));
        ids.add(attachment.getPkValue());
        channelView.getModel().setValue("attachmentfield", ids.toArray());
    }

    /**
     * The letter's text on A4 pages, in the reader's built-in Chinese font (STSong-Light, not
     * embedded), protected by the password when there is one.
     */
    private static byte[] pdf(String html, String password) {
        // Line-breaking tags become newlines before all other tags are removed. &amp; is decoded
        // last, so "&amp;lt;" ends as the text "&lt;" rather than "<".
        String text = html == null ? "" : html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            for (int i = 0; i < paragraph.length() || i == 0; i += 40) {
                lines.add(paragraph.substring(i, Math.min(paragraph.length(), i + 40)));
            }
        }
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Builds one composite Type0 font over a CID font with GB1 ordering and UniGB-UCS2-H
            // encoding. The encoding takes each character as a 2-byte UCS-2 code, which matches
            // the hex written below.
            COSDictionary font = new COSDictionary();
            font.setName(COSName.TYPE, "Font");
            font.setName(COSName.SUBTYPE, "Type0");
            font.setName(COSName.BASE_FONT, "STSong-Light");
            font.setName(COSName.ENCODING, "UniGB-UCS2-H");
            COSDictionary cidFont = new COSDictionary();
            cidFont.setName(COSName.TYPE, "Font");
            cidFont.setName(COSName.SUBTYPE, "CIDFontType0");
            cidFont.setName(COSName.BASE_FONT, "STSong-Light");
            COSDictionary systemInfo = new COSDictionary();
            systemInfo.setString(COSName.REGISTRY, "Adobe");
            systemInfo.setString(COSName.ORDERING, "GB1");
            systemInfo.setInt(COSName.SUPPLEMENT, 2);
            cidFont.setItem(COSName.CIDSYSTEMINFO, systemInfo);
            COSDictionary descriptor = new COSDictionary();
            descriptor.setName(COSName.TYPE, "FontDescriptor");
            descriptor.setName(COSName.FONT_NAME, "STSong-Light");
            descriptor.setInt(COSName.FLAGS, 6);
            descriptor.setItem(COSName.FONT_BBOX, new PDRectangle(-25, -254, 1025, 1134));
            descriptor.setInt(COSName.ITALIC_ANGLE, 0);
            descriptor.setInt(COSName.ASCENT, 880);
            descriptor.setInt(COSName.DESCENT, -120);
            descriptor.setInt(COSName.CAP_HEIGHT, 880);
            descriptor.setInt(COSName.STEM_V, 93);
            cidFont.setItem(COSName.FONT_DESC, descriptor);
            COSArray descendants = new COSArray();
            descendants.add(cidFont);
            font.setItem(COSName.DESCENDANT_FONTS, descendants);
            // Fifty lines go on each page: the text starts at 50,790 with a 16-point leading, so
            // the 50th line sits at 790 − 49 × 16 = 6. A text of 120 lines gives three pages.
            for (int first = 0; first < lines.size(); first += 50) {
                StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td");
                for (String line : lines.subList(first, Math.min(lines.size(), first + 50))) {
                    content.append(" <");
                    for (char c : line.toCharArray()) {
                        // Each UTF-16 char becomes four hex digits, for example '录' becomes 5F55,
                        // so the content stream stays ASCII.
                        content.append(String.format("%04X", (int) c));
                    }
                    content.append("> Tj T*");
                }
                PDPage page = new PDPage(PDRectangle.A4);
                page.setResources(new PDResources());
                COSDictionary fonts = new COSDictionary();
                // Every page maps F1 to the same font dictionary that the content stream selects
                // with "/F1 12 Tf".
                fonts.setItem(COSName.getPDFName("F1"), font);
                page.getResources().getCOSObject().setItem(COSName.FONT, fonts);
                page.setContents(new PDStream(document, new ByteArrayInputStream(
                        content.append(" ET").toString().getBytes(StandardCharsets.US_ASCII))));
                document.addPage(page);
            }
            if (HRStringUtils.isNotEmpty(password)) {
                // The same password serves as both owner and user password, with PDFBox's default
                // access permissions and a 128-bit key.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            // IOException is rethrown unchecked, so addOfferLetterPdf fails before uploading or
            // recording any attachment.
            throw new UncheckedIOException(e);
        }
    }
}
