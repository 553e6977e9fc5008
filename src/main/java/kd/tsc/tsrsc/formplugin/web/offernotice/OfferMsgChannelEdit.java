/*
 * Drives the sub-form that edits one offer notice message channel, either email or SMS, shown
 * inside a parent offer form. On binding it reads the serialized channel and notice type from
 * custom parameters and copies the parent's status. It shows the email or SMS panel and, when the
 * template was switched, reloads title, attachments and body from the matching template entry. It
 * also fills the recipient card entries and sets the PDF and encryption panels from the org
 * parameter. Row events keep only the first card row titled, label clicks insert variable
 * placeholders, and the preview link resolves placeholders against the parent record for a slide
 * preview.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgParserBizHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.SmsMessageParser;
import kd.tsc.tsrbd.business.infrastructure.client.keyword.IKeywordMappingService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.UrlKeyWordEnum;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrsc.business.application.service.IOfferLetterApplicationService;

/**
 * All channel data comes from the "msgchannel" custom parameter, a Base64-serialized
 * DynamicObject, so most handlers deserialize it again and return early when it is empty.
 */
public final class OfferMsgChannelEdit extends HRDataBaseEdit {
    private static Log LOG = LogFactory.getLog(OfferMsgChannelEdit.class);
    /**
     * 模板中变量标签对应Flex面板
     */
    private static final Map<Long, String> MSG_TEMPLATE_VARIABLE_FLEX_MAP =
        Collections.unmodifiableMap(new ConcurrentHashMap<Long, String>(16) {
            {
                // Maps a channel primary key to the flex panel that shows that channel's variable
                // labels; clearMsgTempVariablesLabelData reads both entries. The double-brace
                // block fills the map once, and the unmodifiable wrapper makes it read-only after
                // that.
                put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "flexpanelap131211");
                put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "flexpanelap1312111");
            }
        });

    /**
     * 短信面板
     */
    private static final String SHORTMSG_FLEX = "shortmsgflex";

    /**
     * 邮件面板
     */
    private static final String EMAIL_FLEX = "emailflex";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only these two keys are registered here; the dynamic "label..." controls get their click
        // listener in onGetControl instead, and all of them end up in tsrscClick.
        this.addClickListeners(new String[] {"previewlbl", "vectorap"});
    }

    @Override
    public void beforeBindData(EventObject event) {
        // 主数据绑定
        super.beforeBindData(event);
        // 界面参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The sub-form always takes the parent form's status, so a parent opened in view mode also
        // puts this channel page in view mode, which the attachment-hiding check below depends on.
        OperationStatus parentStatus = this.getView().getParentView().getFormShowParameter().getStatus();
        this.getView().setStatus(parentStatus);
        // 主要的原表单数据对象
        DynamicObject parentDy = this.getView().getParentView().getModel().getDataEntity(true);
        // 当前渠道对象
        String channelString = formShowParameter.getCustomParam("msgchannel");// 渠道
        // With no channel parameter nothing else is set up: panel visibility, template reload,
        // recipients and encryption panels all stay at their defaults.
        if (HRStringUtils.isEmpty(channelString)) {
            return;
        }
        // The channel's "category" decides everything below: "shortMsg" and "email" are the only
        // values tested, and any other value goes down the SMS branch further on.
        DynamicObject channel = (DynamicObject)SerializationUtils.deSerializeFromBase64(channelString);
        // 更新页签名称
        this.updateTabName(channel);
        // 根据渠道类别显示短信或邮件面板
        String category = channel.getString("category");
        // Exactly one of the two panels becomes visible for those two categories; for any other
        // category both are hidden.
        this.getView().setVisible(category.equals("shortMsg"), new String[] {SHORTMSG_FLEX});
        this.getView().setVisible(category.equals("email"), new String[] {EMAIL_FLEX});
        // 主要内容模板
        // 渠道根据主模板id
        String noticeType = formShowParameter.getCustomParam("noticetype");
        DynamicObject msgtemplate = null;
        DynamicObject noticeTempDy;
        // A notice type of "1" takes the parent's "msgtemplate"; every other value, including
        // another number, takes "inmsgtemplate".
        if (noticeType.equals("1")) {
            noticeTempDy = parentDy.getDynamicObject("msgtemplate");

        } else {
            noticeTempDy = parentDy.getDynamicObject("inmsgtemplate");
        }
        // msgtemplate stays null when the parent has no template, the template no longer loads, or
        // it has no entry for this channel; the template-change branches below then leave the
        // fields untouched.
        if (!HRObjectUtils.isEmpty(noticeTempDy)) {
            long msgtemplateId = noticeTempDy.getLong("id");
            QFilter idQfilter = new QFilter("id", "=", msgtemplateId);
            DynamicObject[] dynamicObjects =
                IMsgTemplateApplicationService.getInstance().loadDynamicObjectArray(new QFilter[] {idQfilter});
            if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
                // 消息模板子单据
                DynamicObjectCollection entry = dynamicObjects[0].getDynamicObjectCollection("entryentity");
                // Entries are keyed as channelid + "_" + noticeType, and a duplicate channel id
                // keeps the first entry. Example: entry channel 5 with notice type "1" gives key
                // "5_1", which matches a channel whose id is 5.
                Map<String, DynamicObject> entryMap = entry.stream()
                    .collect(Collectors.toMap(dy -> dy.getLong("channelid") + "_" + noticeType, dy -> dy, (k1, k2) -> k1));
                msgtemplate = entryMap.get(channel.getLong("id") + "_" + noticeType);
            }
        }
        // 是否切换了模板
        boolean isTempChange = (boolean)formShowParameter.getCustomParam("isTempChange");
        // Loaded once here and used later for the view-mode attachment check and for the stored
        // "secretcode".
        DynamicObject dynamicObject = this.getModel().getDataEntity(true);
        if (category.equals("email")) {
            // 邮件
            RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
            // 邮件正文
            String emailRichTextString = this.getModel().getDataEntity().getString("emailtempcontext_tag");
            // Without a template change the email body shown is the one already saved on this
            // channel, after the image path fix; the model field itself is not rewritten here.
            if (!isTempChange) {
                // 拼接图片url前缀
                emailRichTextString = fixRelativeImageUrl(emailRichTextString);
                // 渠道依赖标签中邮件正文赋值
                emailRichText.setText(emailRichTextString);
            } else { // 修改模板则重新加载渠道内容
                // On a template change the title, attachment list and body are all replaced by the
                // template entry's values, so edits made on this channel before the switch are
                // dropped.
                if (msgtemplate != null) {
                    // 标题同步
                    this.getModel().setValue("emailtitle", msgtemplate.getString("emailtitle"));
                    // 附件同步
                    DynamicObjectCollection sourceAttachcol = (DynamicObjectCollection)msgtemplate.get("attachmentfield");
                    // The attachment field is set from the base data ids of the template's
                    // attachments, so the channel refers to the same files rather than new copies.
                    List<Long> attchIdSet = new ArrayList();
                    sourceAttachcol.forEach(attach -> attchIdSet.add(attach.getDynamicObject("fbasedataId").getLong("id")));
                    this.getModel().setValue("attachmentfield", attchIdSet.toArray());
                    // 内容同步
                    String tempeMailRichTextString = msgtemplate.getString("emailtempcontext_tag");
                    tempeMailRichTextString = fixRelativeImageUrl(tempeMailRichTextString);
                    emailRichText.setText(tempeMailRichTextString);
                }
            }
            // 查看状态且没有附件时，隐藏附件字段
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // The check runs after a possible template reload, so in view mode the field is hidden
            // only when the bound data entity has no attachments.
            if (status.equals(OperationStatus.VIEW)
                && CollectionUtils.isEmpty(dynamicObject.getDynamicObjectCollection("attachmentfield"))) {
                this.getView().setVisible(false, new String[] {"attachmentfield"});
            }
            // Email uses two card entries, recipients and carbon copy, each with its own minus,
            // title and spacer controls; the numbered suffixes keep the controls of the three
            // entries apart.
            this.initMsgPersonEntry("emailrecentry", "reducevectorap", "emailrecipient", "titleflex", "emptyflex");
            this.initMsgccPersonEntry("emailccpersonentry", "reducevectorap1", "emailccperson", "titleflex1",
                "emptyflex1");
        } else {
            // 手机号
            this.initMsgPersonEntry("smsrecipiententry", "reducevectorap2", "smsrecipient", "titleflex2", "emptyflex2");
            // For SMS only the body text is synced on a template change; there is no title or
            // attachment to copy.
            if ((msgtemplate != null) && isTempChange) {
                this.getModel().setValue("smstempcontext", msgtemplate.get("smstempcontext"));
            }
        }
        /**
         * 已生成pdf附件时，禁用生成pdf按钮
         */
        boolean ishavepdf = false;
        // The button is re-enabled first so that a channel without a generated PDF never inherits
        // a disabled state; any attachment whose file source is 999 then disables it.
        this.getView().setEnable(true, new String[] {"createpdfflex"});
        DynamicObjectCollection attachmentfields =
            this.getModel().getDataEntity(true).getDynamicObjectCollection("attachmentfield");
        // The ishavepdf flag set in this loop is not read again in this method.
        for (DynamicObject dy : attachmentfields) {
            DynamicObject attr = dy.getDynamicObject("fbasedataid");
            int filesource = attr.getInt("filesource");
            if (filesource == 999) {
                this.getView().setEnable(false, new String[] {"createpdfflex"});
                ishavepdf = true;
            }
        }

        // 根据组织参数决定是否启用附件加密，并显示加密口令
        long orgId = parentDy.getLong("org.id");
        String offerencryption = (String)AppConfigUtil.getTsrscAppParam("offerencryption", orgId);
        // The password panel starts hidden and is shown only when encryption is on and a secret
        // code is already stored.
        this.getView().setVisible(false, new String[] {"secflex"});
        // The org-level parameter "offerencryption" is compared with "1"; any other value shows
        // the plain "freeflex" panel instead of the encrypted one.
        if (offerencryption.equals("1")) {
            if (HRStringUtils.isNotEmpty(dynamicObject.getString("secretcode"))) {
                this.getView().setVisible(true, new String[] {"secflex"});
                // "secretcode" holds the encoded form of the parent's "maincode" (see
                // beforeDoOperation), so it is decoded before being shown in the label text.
                String decode = EncryptUtil.decode(dynamicObject.getString("secretcode"));
                Label seclabel = this.getControl("seclabel");
                seclabel.setText(ResManager.loadKDString(
                    "邮件中添加的录用通知书附件已加密（密码：{0}），建议将密码单独发送给收件人，以保证信息安全。", "OfferNewValidator_0",
                    "tsc-tsrsc-formplugin", new Object[] {decode}));
            }
            this.getView().setVisible(true, new String[] {"encryptflex"});
            this.getView().setVisible(false, new String[] {"freeflex"});
        } else {
            this.getView().setVisible(false, new String[] {"encryptflex"});
            this.getView().setVisible(true, new String[] {"freeflex"});
        }

    }

    /**
     * Repeats the PDF button logic from beforeBindData whenever the attachment list changes, so
     * adding or removing the generated PDF updates the button at once.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the attachment field is handled; other property changes just run the base handler.
        if (propertyName.equals("attachmentfield")) {
            DynamicObjectCollection attachmentfields =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("attachmentfield");
            boolean ishavepdf = false;
            for (DynamicObject dy : attachmentfields) {
                DynamicObject attr = dy.getDynamicObject("fbasedataid");
                int filesource = attr.getInt("filesource");
                if (filesource == 999) {
                    this.getView().setEnable(false, new String[] {"createpdfflex"});
                    ishavepdf = true;
                }
            }
            // When no attachment with file source 999 remains, the password panel is hidden and
            // PDF creation is enabled again; when one exists the panel keeps whatever visibility
            // it already had.
            if (!ishavepdf) {
                this.getView().setVisible(false, new String[] {"secflex"});
                this.getView().setEnable(true, new String[] {"createpdfflex"});
            }
        }
    }

    /**
     * 抄送人、设置减号和标题显示
     */
    private void initMsgccPersonEntry(String entry, String reduce, String field, String titleflex, String emptyflex) {
        // Unlike initMsgPersonEntry this ignores form status and receiver parameters and works
        // only on the carbon-copy rows already in the data entity.
        DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection(entry);
        CardEntry cardEntry = this.getView().getControl(entry);
        // 抄送人为空新增一行，第一个默认显示标题，不显示减号
        AbstractFormDataModel model;
        // An empty entry still gets one blank row so the card list always shows at least one input
        // with its title.
        if (CollectionUtils.isEmpty(dys)) {
            model = (AbstractFormDataModel)this.getView().getModel();
            model.beginInit();
            TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
            tableValueSetter.addField(field, new Object[0]);
            tableValueSetter.addRow(new Object[] {""});
            // Visibility is set for row 0 before the row is created; the batch creation and the
            // updateView call that follows make the client show the new row with these settings.
            cardEntry.setChildVisible(false, 0, new String[] {reduce});
            cardEntry.setChildVisible(true, 0, new String[] {titleflex});
            cardEntry.setChildVisible(false, 0, new String[] {emptyflex});
            // The row is created between beginInit and endInit, then updateView pushes the entry
            // to the client.
            model.batchCreateNewEntryRow(entry, tableValueSetter);
            model.endInit();
            this.getView().updateView(entry);
        }
        // 只有一行时不显示减号，第一行显示标题
        else {
            // A single row hides the minus button so the last input cannot be removed; with
            // several rows the minus visibility is left unchanged here.
            if (dys.size() == 1) {
                cardEntry.setChildVisible(false, 0, new String[] {reduce});
            }
            // 只有第一行显示标题
            for (int i = 0; i < dys.size(); i++) {
                // Example with three rows: row 0 shows the title and hides the spacer, rows 1 and
                // 2 hide the title and show the spacer so their inputs line up under the first.
                if (i > 0) {
                    cardEntry.setChildVisible(false, i, new String[] {titleflex});
                    cardEntry.setChildVisible(true, i, new String[] {emptyflex});
                } else {
                    cardEntry.setChildVisible(true, i, new String[] {titleflex});
                    cardEntry.setChildVisible(false, i, new String[] {emptyflex});
                }
            }
        }
    }

    /**
     * Routes each of the three recipient entries to the shared handler with that entry's own
     * minus, title and spacer control keys; rows added to any other entry are ignored.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        if (HRStringUtils.equals("emailrecentry", e.getEntryProp().getName())) {
            this.afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap", "titleflex", "emptyflex");
        } else if (HRStringUtils.equals("emailccpersonentry", e.getEntryProp().getName())) {
            this.afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap1", "titleflex1", "emptyflex1");
        } else if (HRStringUtils.equals("smsrecipiententry", e.getEntryProp().getName())) {
            this.afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap2", "titleflex2", "emptyflex2");
        }
    }

    /**
     * After a row is added the title layout is recomputed for every row, since the new row would
     * otherwise show its own title.
     */
    private void afterAddRowWithField(String entryName, String reduce, String titleflex, String emptyflex) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity(entryName);
        CardEntry cardEntry = this.getView().getControl(entryName);
        // 只有第一行显示标题
        for (int i = 0; i < entry.size(); i++) {
            if (i > 0) {
                cardEntry.setChildVisible(false, i, new String[] {titleflex});
                cardEntry.setChildVisible(true, i, new String[] {emptyflex});
            } else {
                cardEntry.setChildVisible(true, i, new String[] {titleflex});
                cardEntry.setChildVisible(false, i, new String[] {emptyflex});
            }
        }
        // Once there are at least two rows the first row's minus button is shown again, undoing
        // the hiding done while it was the only row.
        if (!CollectionUtils.isEmpty(entry) && entry.size() != 1) {
            cardEntry.setChildVisible(true, 0, new String[] {reduce});
        }
    }

    /**
     * Mirror of afterAddRow; the base handler runs first so the entry already reflects the
     * deletion.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        if (HRStringUtils.equals("emailrecentry", e.getEntryProp().getName())) {
            this.afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap", "titleflex", "emptyflex");
        } else if (HRStringUtils.equals("emailccpersonentry", e.getEntryProp().getName())) {
            this.afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap1", "titleflex1", "emptyflex1");
        } else if (HRStringUtils.equals("smsrecipiententry", e.getEntryProp().getName())) {
            this.afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap2", "titleflex2", "emptyflex2");
        }
    }

    /**
     * Recomputes the layout after a deletion: deleting row 0 makes the old row 1 the new first
     * row, which must now show the title.
     */
    private void afterDeleteRowWithField(String entryName, String reduce, String titleflex, String emptyflex) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity(entryName);
        CardEntry cardEntry = this.getView().getControl(entryName);
        // 如果只剩下一行，则减号不显示
        if (entry.size() == 1) {
            // With one row left its minus button is hidden so the entry can never become empty
            // through the card's own minus.
            cardEntry.setChildVisible(false, 0, new String[] {reduce});
        }
        // 只有第一行显示标题
        for (int i = 0; i < entry.size(); i++) {
            if (i > 0) {
                cardEntry.setChildVisible(false, i, new String[] {titleflex});
                cardEntry.setChildVisible(true, i, new String[] {emptyflex});
            } else {
                cardEntry.setChildVisible(true, i, new String[] {titleflex});
                cardEntry.setChildVisible(false, i, new String[] {emptyflex});
            }
        }
    }

    /**
     * 收件人，设置减号和标题显示
     */
    private void initMsgPersonEntry(String entry, String reduce, String field, String titleflex, String emptyflex) {
        // Fills a recipient entry for the email or SMS channel: outside add-new it keeps the saved
        // rows, in add-new it rebuilds them from the "receiver_list" parameter.
        CardEntry cardEntry = this.getView().getControl(entry);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection(entry);
        // 修改模板则按新增状态处理
        boolean isTempChange = (boolean)formShowParameter.getCustomParam("isTempChange");
        // A switched template is handled like a new notice, so the recipients are rebuilt from the
        // parameter list instead of keeping the saved rows.
        if (isTempChange) {
            status = OperationStatus.ADDNEW;
        }
        // 单据状态非新增
        if (!OperationStatus.ADDNEW.equals(status)) {
            // 只有一行时不显示减号
            if (dys.size() == 1) {
                cardEntry.setChildVisible(false, 0, new String[] {reduce});
            }
            // 邮件、手机号行为空新增一行，第一个默认显示标题，不显示减号
            if (CollectionUtils.isEmpty(dys)) {
                Map<String, Object> addEmptyParam = new HashMap<>();
                addEmptyParam.put("entry", entry);
                addEmptyParam.put("reduce", reduce);
                addEmptyParam.put("field", field);
                addEmptyParam.put("titleflex", titleflex);
                addEmptyParam.put("emptyflex", emptyflex);
                addEmptyParam.put("cardEntry", cardEntry);
                // addEmpty takes its arguments through a map; the key names here must match the
                // ones addEmpty reads back.
                this.addEmpty(addEmptyParam);
            }

            // 只有第一行显示标题
            else {
                for (int i = 0; i < dys.size(); i++) {
                    if (i > 0) {
                        cardEntry.setChildVisible(false, i, new String[] {titleflex});
                        cardEntry.setChildVisible(true, i, new String[] {emptyflex});
                    } else {
                        cardEntry.setChildVisible(true, i, new String[] {titleflex});
                        cardEntry.setChildVisible(false, i, new String[] {emptyflex});
                    }
                }
            }
            // The saved-rows path ends here; the rebuild below runs only in add-new status or
            // after a template change.
            return;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String channelString = parameter.getCustomParam("msgchannel");
        if (HRStringUtils.isEmpty(channelString)) {
            return;
        }
        DynamicObject channel = (DynamicObject)SerializationUtils.deSerializeFromBase64(channelString);
        String category = channel.getString("category");
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        // Existing rows are deleted before the rebuild, so any row typed in earlier is lost and
        // the list never holds duplicates of the receiver list.
        model.deleteEntryData(entry);
        // Each receiver is a map; only its "email" or "phone" value is used, depending on the
        // channel category.
        List<Map<String, String>> receiverList = parameter.getCustomParam("receiver_list");
        if (CollectionUtils.isEmpty(receiverList)) {
            Map<String, Object> addEmptyParam = new HashMap<>();
            addEmptyParam.put("entry", entry);
            addEmptyParam.put("reduce", reduce);
            addEmptyParam.put("field", field);
            addEmptyParam.put("titleflex", titleflex);
            addEmptyParam.put("emptyflex", emptyflex);
            addEmptyParam.put("cardEntry", cardEntry);
            this.addEmpty(addEmptyParam);
            return;
        }
        // Example: two receivers give two rows; row 0 is titled and its minus keeps the state it
        // already had, row 1 shows the spacer.
        int showNumber = receiverList.size();
        // 如果只剩下一行，则减号不显示
        if (showNumber == 1) {
            cardEntry.setChildVisible(false, 0, new String[] {reduce});
        }
        String fieldName;
        // Any category other than "email" reads the "phone" key, so SMS receivers without a phone
        // value produce rows with a null value.
        if (category.equals("email")) {
            fieldName = "email";
        } else {
            fieldName = "phone";
        }
        // All rows are written in one batch inside beginInit/endInit and the entry is refreshed
        // once at the end, instead of one refresh per row.
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
        tableValueSetter.addField(field, new Object[0]);
        // Row visibility is set by index while the rows are queued, before batchCreateNewEntryRow
        // actually creates them.
        for (int i = 0; i < showNumber; i++) {
            Map<String, String> map = receiverList.get(i);
            tableValueSetter.addRow(new Object[] {map.get(fieldName)});
            // 只有第一行显示标题
            if (i > 0) {
                cardEntry.setChildVisible(false, i, new String[] {titleflex});
                cardEntry.setChildVisible(true, i, new String[] {emptyflex});
            } else {
                cardEntry.setChildVisible(true, i, new String[] {titleflex});
                cardEntry.setChildVisible(false, i, new String[] {emptyflex});
            }
        }
        model.batchCreateNewEntryRow(entry, tableValueSetter);
        model.endInit();
        this.getView().updateView(entry);
    }

    /**
     * Shared by initMsgPersonEntry to give an empty entry one blank row, with its title shown and
     * its minus and spacer hidden.
     */
    private void addEmpty(Map<String, Object> addEmptyParam) {

        String entry = (String)addEmptyParam.get("entry");
        String reduce = (String)addEmptyParam.get("reduce");
        String field = (String)addEmptyParam.get("field");
        String titleflex = (String)addEmptyParam.get("titleflex");
        String emptyflex = (String)addEmptyParam.get("emptyflex");
        CardEntry cardEntry = (CardEntry)addEmptyParam.get("cardEntry");

        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter(new String[0]);
        tableValueSetter.addField(field, new Object[0]);
        tableValueSetter.addRow(new Object[] {""});
        // Row 0 is the only row, so hiding its minus keeps the user from deleting the last input.
        cardEntry.setChildVisible(false, 0, new String[] {reduce});
        cardEntry.setChildVisible(true, 0, new String[] {titleflex});
        cardEntry.setChildVisible(false, 0, new String[] {emptyflex});
        model.batchCreateNewEntryRow(entry, tableValueSetter);
        model.endInit();
        this.getView().updateView(entry);
    }

    /**
     * Runs after all bindings so the variable label panel matches the channel already chosen in
     * beforeBindData.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        updateTsirmMsgTempVariablesLabel();
    }

    /**
     * 更新标签
     */
    private void updateTsirmMsgTempVariablesLabel() {
        // Without a channel the label panels are emptied rather than left with labels from an
        // earlier channel.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String channelString = formShowParameter.getCustomParam("msgchannel");
        if (HRStringUtils.isEmpty(channelString)) {
            clearMsgTempVariablesLabelData();
            return;
        }
        // The channel id and category select which template variables are rebuilt as clickable
        // labels; the last argument is passed as "1".
        DynamicObject channel = (DynamicObject)SerializationUtils.deSerializeFromBase64(channelString);
        // 模板标签重新赋值
        CfgMsgFormService.reloadMsgTempVariablesLabelData1(this.getView(),
            channel.getLong("id"),
            channel.getString("category"),
            "1");
    }

    /**
     * Builds the items of an empty label panel and applies the same metadata to both the email and
     * the SMS variable panels, so neither shows any labels.
     */
    private void clearMsgTempVariablesLabelData() {
        Map<String, Object> paramMap = new HashMap<>(16);
        List<Map<String, String>> labelBOList = new ArrayList<>(10);
        paramMap.put("items",
            CfgMsgFormService.createLabelShowPanel(labelBOList)
                .createControl()
                .get("items"));
        // The panel keys come from MSG_TEMPLATE_VARIABLE_FLEX_MAP, so a renamed panel only needs
        // changing in that map.
        this.getView()
            .updateControlMetadata(
                MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY),
                paramMap);
        this.getView()
            .updateControlMetadata(
                MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY),
                paramMap);
    }

    /**
     * Shows the channel's own name as this page's tab caption.
     */
    private void updateTabName(DynamicObject channel) {
        Label channelname = this.getView().getControl("channelname");
        channelname.setText(channel.getString("name"));
    }

    /**
     * Every registered click, including the dynamic label vectors, is handed to tsrscClick after
     * the base handling.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // 预览及变量标签点击处理
        tsrscClick(control);
    }

    /**
     * Three kinds of click are handled: preview, email variable labels and SMS variable labels;
     * every other key does nothing.
     */
    private void tsrscClick(Control control) {
        String[] splitString;
        // The preview parses the template text currently on screen, so unsaved edits are included
        // in the preview.
        if ("previewlbl".equals(control.getKey()) || "vectorap".equals(control.getKey())) {
            // 当前渠道对象
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String channelString = formShowParameter.getCustomParam("msgchannel");// 渠道
            if (HRStringUtils.isEmpty(channelString)) {
                return;
            }
            DynamicObject channel = (DynamicObject)SerializationUtils.deSerializeFromBase64(channelString);
            IFormView parentView = this.getView().getParentView();
            // 缓存渠道内容并打开幻灯窗口
            IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            // 消息场景id
            long sceneId = 1090;
            // Resolved variable values are added to this map under their variable id as text, and
            // the parsers use it together with the label-to-variable map to replace placeholders.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            this.getView().getFormShowParameter().setCustomParam("replaceVar", "true");
            // 标签id 替换标签
            Map<String, String> labelVariableMap = CfgMsgFormService.constructLabelVariablesMapNew(sceneId);
            List<Long> variableIds = CfgMsgFormService.getCommonVariableIdsBySceneId(sceneId);
            customParams.put("URL_REPLACE_FLAG", Boolean.TRUE);
            customParams.put("clearEmptyFields", "1");
            DynamicObject parent = this.getView().getParentView().getModel().getDataEntity(true);
            Date invaliddate = parent.getDate("invaliddate");
            // A parent without an invalid date gets the system maximum date, so the offer link
            // parameters are always built with some end date.
            if (invaliddate == null) {
                invaliddate = HRDateTimeUtils.getSysMaxDate();
            }
            // The link parameters feed the keyword mapping so variables such as offer links
            // resolve for this parent record.
            Map<String, String> receiverParam = IOfferLetterApplicationService.getInstance()
                .getOfferLetterLinkCustomParam(parent.getLong("id"), invaliddate);
            Map<Long, String> variableMap = IKeywordMappingService.getInstance()
                .getKeyWordRepMapWithCustomByDyn(sceneId,
                    parentView.getModel().getDataEntity(true),
                    variableIds,
                    receiverParam);
            // Keys are written as strings, so a variable id 42 is stored under "42", next to the
            // flag entries put in before.
            for (Map.Entry<Long, String> variableMapEntry : variableMap.entrySet()) {
                customParams.put(variableMapEntry.getKey().toString(), variableMapEntry.getValue());
            }
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            JSONArray jsonArray = new JSONArray();
            Map<String, Object> map = new HashMap<>(3);
            // Email previews parse both the title and the rich-text body; the title result goes
            // into the "emailtheme" custom parameter and only the body goes into the tab content.
            if ("email".equals(channel.getString("category"))) {
                // 邮件标题
                String theme = this.getModel().getDataEntity().getString("emailtitle");
                this.getView()
                    .getFormShowParameter()
                    .setCustomParam("emailtheme", CfgMsgParserBizHelper.parseEmailTheme(theme,
                        labelVariableMap, customParams));
                RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
                String emailTemplate = emailRichText.getText();
                // The template text is logged before parsing, which helps compare raw and parsed
                // content when a preview looks wrong.
                CfgMessageParser emailMessageParse = new EmailMessageParser();
                LOG.info("Email template is:{}", emailTemplate);
                String emailContent = emailMessageParse.parseMessage(emailTemplate, customParams, labelVariableMap);
                map.put("content", emailContent);
            } else if ("shortMsg".equals(channel.getString("category"))) {
                String smsTemplate = dynamicObject.getString("smstempcontext");
                CfgMessageParser smsMessageParse = new SmsMessageParser();
                LOG.info("SMS template is:{}", smsTemplate);
                String smsContent = smsMessageParse.parseMessage(smsTemplate, customParams, labelVariableMap);
                map.put("content", smsContent);
            }
            // A category other than email or SMS still gets a tab entry, but without "content".
            map.put("tabName", channel.getString("name"));
            map.put("category", channel.getString("category"));
            jsonArray.add(map);
            // The preview reads its tabs from the app cache, so the single-tab array must be
            // stored before the slide form opens; a later preview overwrites "tabItems".
            iAppCache.put("tabItems", jsonArray);
            CfgMsgFormService.slidePreviewForm(this.getView(), CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2);
        } else if (control.getKey().startsWith("labelemail_")) {
            // The limit of 2 splits only at the first underscore: "labelemail_123" gives the id
            // text "123", which is parsed as the variable id.
            splitString = control.getKey().split("_", 2);
            DynamicObject dynamicObject = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
            this.setRichTextClickLabel(dynamicObject);
        } else if (control.getKey().startsWith("labelshortmsg_")) {
            // SMS labels are appended to the end of the plain text, while email labels are
            // inserted through the rich-text editor's client method.
            splitString = control.getKey().split("_", 2);
            DynamicObject dynamicObject = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
            this.setMultiTextClickLabel(dynamicObject.getString("name"), "smstempcontext");

        }

    }

    /**
     * 短信模板插入标签
     */
    private void setMultiTextClickLabel(String variateName, String multiTextEdit) {
        // Example: a body "Dear " and variable "Name" become "Dear [Name]".
        String variableValue = "[" + variateName + "]";
        String value = (String)this.getModel().getValue(multiTextEdit);
        this.getModel().setValue(multiTextEdit, value + variableValue);
    }

    /**
     * 邮件模板插入标签
     */
    private void setRichTextClickLabel(DynamicObject dynamicObject) {
        // The id is read as text because the URL id list holds strings; a numeric match with
        // different text would not be found.
        String variateName = dynamicObject.getString("name");
        String variateId = dynamicObject.getString("id");
        // The URL variable ids for scene 1090 are looked up here; only those variables are
        // inserted as a styled link button.
        List<String> urlIds = UrlKeyWordEnum.getUrlIdsBySceneId(1090L);

        String variableValue;
        // 判断 urlIds 是否非空且包含指定的 variateId
        if (!CollectionUtils.isEmpty(urlIds) && urlIds.contains(variateId)) {
            // 链接变量生成富文本按钮标签
            variableValue = "<a data-url=\"["+ variateName +"]\" target=\"_blank\" rel=\"noopener\" " +
            "style=\"display: inline-block; padding: 6px 12px; background-color: #007bff; border-radius: 4px; font-family: 'Microsoft YaHei', '微软雅黑', Arial, sans-serif; " +
            "font-size: 12px; color: #ffffff; text-decoration: none;\">" + variateName + "</a>";

        } else {
            // 普通变量直接插入变量名
            variableValue = "[" + variateName + "]";
        }

        // Insertion runs on the client through the editor's "insertText" method, so the model's
        // email body is not updated here.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);

        proxy.invokeControlMethod("emailrichtext", "insertText", new Object[] {variableValue});
    }

    /**
     * 修复邮件模板中默认图片的相对路径，补全为完整地址
     */
    private String fixRelativeImageUrl(String htmlContent) {
        // Null or empty content is returned unchanged.
        if (HRStringUtils.isEmpty(htmlContent)) {
            return htmlContent;
        }
        String defaultImageUrl = "/kingdee/hr/images/pc/other/hr_kd_logo_255_120.png";
        // The rewrite runs only when the content has the default image path and no full domain URL
        // yet, so content that was already fixed is not prefixed again.
        if (htmlContent.contains(defaultImageUrl) && !htmlContent.contains(UrlService.getDomainContextUrl())) {
            htmlContent = HRStringUtils.replaceIgnoreCase(htmlContent, defaultImageUrl,
                UrlService.getImageFullUrl(defaultImageUrl));
            // After the image path is made absolute, every "attachment/downloadImage/" segment in
            // the content is removed as well, not only the one on the default image.
            htmlContent = htmlContent.replace("attachment/downloadImage/", "");
        }
        return htmlContent;
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // Every control key starting with "label" is served as a clickable Vector whose clicks
        // come back to this plugin, which is how the dynamically built variable labels reach
        // tsrscClick.
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 创建加密附件
        if ("addencrypt".equals(operateKey) || "addfree".equals(operateKey)) {
            // Both the encrypted and the plain PDF operations run this same path; only the org
            // parameter decides whether a password is applied.
            LOG.info("OfferMsgChannelEdit.beforeDoOperation.addpdf begin");
            DynamicObject parentDy = this.getView().getParentView().getModel().getDataEntity(true);
            long orgId = parentDy.getLong("org.id");
            String offerencryption = (String)AppConfigUtil.getTsrscAppParam("offerencryption", orgId);
            String verifyCode = "";
            // The password is the decoded "maincode" of the parent; without encryption an empty
            // string is passed.
            if (offerencryption.equals("1")) {
                String mainsecret = parentDy.getString("maincode");
                verifyCode = EncryptUtil.decode(mainsecret);
            }
            // The service creates the offer letter PDF for the parent record and attaches it to
            // this view.
            IOfferLetterApplicationService.getInstance().addOfferLetterPdf(this.getView(), parentDy, verifyCode);
            DynamicObjectCollection dys =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("attachmentfield");
            // The attachment field is rewritten with the ids of its own current rows and then
            // refreshed, so the view shows the list as it stands after the PDF was added.
            this.getModel().setValue("attachmentfield",
                dys.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid.id")).toArray());
            this.getView().updateView("attachmentfield");
            // 启用加密时显示加密口令
            if (offerencryption.equals("1")) {
                this.getView().setVisible(true, new String[] {"secflex"});
                // The encoded main code is stored in "secretcode", while the label shows the
                // decoded password; beforeBindData decodes "secretcode" again when the page is
                // reopened.
                this.getModel().setValue("secretcode", parentDy.getString("maincode"));
                Label seclabel = this.getControl("seclabel");
                seclabel.setText(ResManager.loadKDString(
                    "邮件中添加的录用通知书附件已加密（密码：{0}），建议将密码单独发送给收件人，以保证信息安全。", "OfferNewValidator_0",
                    "tsc-tsrsc-formplugin", new Object[] {verifyCode}));
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        // Operation keys are matched by substring, so one operation whose key contains several of
        // these words refreshes several recipient entries.
        if (operateKey.contains("emailrec")) {
            this.getView().updateView("emailrecentry");
        }
        if (operateKey.contains("emailcc")) {
            this.getView().updateView("emailccpersonentry");
        }
        if (operateKey.contains("smsrec")) {
            this.getView().updateView("smsrecipiententry");
        }
    }
}
