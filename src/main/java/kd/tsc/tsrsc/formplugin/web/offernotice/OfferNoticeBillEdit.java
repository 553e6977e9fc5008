/*
 * Drives the edit form of an offer notice bill. On create it fills fields from the application
 * file passed as the "appFileId" custom parameter and from that file's most recent offer, stores
 * an encoded verify code, and sets a default invalid date from app parameters. After binding it
 * sets the status icons and toolbar buttons from billstatus, and embeds one
 * "tsrsc_offermsgchannel" child page per selected channel into the candidate or check-in panel;
 * each child's pageId is kept in the page cache. Before save or submit, the child pages are copied
 * back into "entryentity" rows and a validate-only run may cancel the operation to ask for
 * confirmation. confirmCallBack then reruns the operation named under "opkey", with a one-shot
 * page-cache flag that skips these checks.
 */
package kd.tsc.tsrsc.formplugin.web.offernotice;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offertemplate.IOfferTemplateDomainService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.PreviewSceneEnum;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrsc.business.application.service.IAppfileApplicationService;
import kd.tsc.tsrsc.business.application.service.ICandidateApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferLetterApplicationService;
import kd.tsc.tsrsc.business.application.service.IOfferNoticeApplicationService;
import kd.tsc.tsrsc.common.constants.offernotice.InterviewGnerateMailEntity;
import kd.tsc.tsrsc.common.constants.offernotice.InterviewPageParamEntity;
import kd.tsc.tsrsc.common.util.OfferVerifyCodeUtils;

/**
 * 录用通知单编辑界面
 */
public final class OfferNoticeBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log LOG = LogFactory.getLog(OfferNoticeBillEdit.class);
    /**
     * Callback id for the "letter content is empty" confirmation. confirmCallBack matches it and
     * then runs the stored operation through executeOp.
     */
    private static final String OFFERLETTER_CONFIRM = "offerletter_confirm";

    /**
     * Maps each template or channel field to the boolean notice switch that governs it.
     * propertyChanged inverts the template entries of this map to get back from a switch name to
     * its template key.
     */
    public static final Map<String, String> TEMP_NOTICE_MAP = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(16) {
        {
            this.put("msgtemplate", "noticecopiedperson");
            this.put("inmsgtemplate", "noticecheckinperson");
            //通知渠道对应的通知开关
            this.put("msgchannel", "noticecopiedperson");
            this.put("inmsgchannel", "noticecheckinperson");
        }
    });

    // 收起/展开面板集合不可变
    private static final Set<String> PACK_UP_AND_AN = Collections.unmodifiableSet(createPackUpAndAnSet());
    // 构建收起/展开控件标识集合
    private static Set<String> createPackUpAndAnSet() {
        // The first four characters ("recp" or "inte") pick the panel group in switchUpOrAn. Keys
        // containing "up" collapse the group and the others expand it.
        Set<String> packUpAndAnSet = new HashSet<>();
        packUpAndAnSet.add("recpvectorapup");
        packUpAndAnSet.add("recpvectorapan");
        packUpAndAnSet.add("intevectorapup");
        packUpAndAnSet.add("intevectorapan");
        packUpAndAnSet.add("recpspanup");
        packUpAndAnSet.add("recpspanan");
        packUpAndAnSet.add("intespanup");
        packUpAndAnSet.add("intespanan");
        return packUpAndAnSet;
    }

    /**
     * Maps a billstatus code to the key of its status icon control. setBillStatusVisible hides
     * every icon and then shows only the one found here, so a code missing from this map shows no
     * icon.
     */
    private static final Map<String, String> AUDIT_STATUSMAP = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(16) {
        {
            this.put("C", "auditstatusc");
            this.put("B", "auditstatusb");
            this.put("A", "auditstatusa");
            this.put("E", "auditstatuse");
            this.put("D", "auditstatusd");
            this.put("G", "auditstatusg");
            this.put("F", "auditstatusf");
            // 通知状态
            this.put("H", "auditstatush");
            this.put("I", "auditstatusi");
            this.put("J", "auditstatusj");
            this.put("K", "auditstatusk");
            this.put("L", "auditstatusl");
        }
    });

    /**
     * Fills a new bill. When no "appFileId" is passed, or the file does not load, recentOfferDy
     * stays null and only the default invalid date is applied.
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        DynamicObject recentOfferDy = null;
        if (this.getView().getFormShowParameter().getCustomParam("appFileId") != null) {
            // The custom parameter is cast to Long, so callers must pass the file id as a Long.
            long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
            DynamicObject appFile = IAppfileApplicationService.getInstance().load(appFileId);
            if (appFile != null) {
                this.getModel().setValue("appfile", appFile);
                this.getModel().setValue("org", appFile.getDynamicObject("org"));
                this.getModel().setValue("adminorg", appFile.get("adminorg"));
                this.getModel().setValue("manager", appFile.get("manager"));
                // Looks up the latest offer for this file. Its invalid date, template, bill link
                // and letter content are carried over below.
                recentOfferDy = IOfferApplicationService.getInstance().queryRecentTempDy(appFileId);
            }
        }
        // Prefers the recent offer's invalid date. When there is no offer, or its date is empty,
        // it falls back to the org's app parameters.
        if (recentOfferDy == null) {
            setInvaliddateByParam();
        } else {
            Date invaliddate = recentOfferDy.getDate("invaliddate");
            if (invaliddate == null) {
                setInvaliddateByParam();
            } else {
                this.getModel().setValue("invaliddate", invaliddate);
            }
            this.getModel().setValue("offertemplate", recentOfferDy.getDynamicObject("offertemplate"));
            //关联最近的录用单
            this.getModel().setValue("offerbillno", recentOfferDy.getString("billno"));
            this.getModel().setValue("offerbill", recentOfferDy.getLong("id"));
            //带出最近录用单的录用通知书内容
            RichTextEditor offerLetterRichText = this.getView().getControl("emailoffertext");
            String offerLetterRichTextString = recentOfferDy.getString("offerlettercontent_tag");
            offerLetterRichText.setText(offerLetterRichTextString);
        }
        // 生成随机码并设置值
        String verifyCode = OfferVerifyCodeUtils.init().generateVerifyCode();
        // 加密
        String encode = EncryptUtil.encode(verifyCode);
        this.getModel().setValue("maincode", encode);
    }

    /**
     * Reads the org id from the model, so in afterCreateNewData it sees the org set from the
     * application file, if any. When offerlimit is true no default date is set. When it is false
     * and offerexpiration is present, invaliddate is the date that DateUtils.getDateAfterDays
     * returns for that day count, for example 30.
     */
    private void setInvaliddateByParam() {
        long orgId = this.getModel().getDataEntity(true).getLong("org.id");
        //新建录用通知单 默认有效日期
        boolean offerlimit = (Boolean) AppConfigUtil.getTsrscAppParam("offerlimit", orgId);
        if (!offerlimit) {
            Object offerexpiration = AppConfigUtil.getTsrscAppParam("offerexpiration", orgId);
            if (offerexpiration != null) {
                int offerexpirationDay = (Integer) offerexpiration;
                this.getModel().setValue("invaliddate", DateUtils.getDateAfterDays(offerexpirationDay));
            }
        }
    }

    @Override
    public void afterLoadData(EventObject event) {
        super.afterLoadData(event);
    }

    /**
     * 界面打开前事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        // Any request to open in EDIT is downgraded to VIEW before the form opens, so editing is
        // entered only through the form's own operations.
        super.preOpenForm(preOpenFormEventArgs);
        OperationStatus status = preOpenFormEventArgs.getFormShowParameter().getStatus();
        if(status.getValue()==OperationStatus.EDIT.getValue()){
            preOpenFormEventArgs.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
        // The cast requires that this form is always opened with a BillShowParameter.
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        // When opened from the workflow center, the page is granted rights, skips operation right
        // checks, takes its caption from the notice's application file name, and always opens in
        // VIEW. It returns early, so the caption logic below does not run.
        if (showParameter.getAppId().equals("wftask")) {
            showParameter.setHasRight(true);
            //设置跳过按钮权限校验
            showParameter.setCustomParam("FormOperate_SkipAllOpCheckRight", true);
            Object pkId = showParameter.getCustomParam("pkId");
            if (pkId == null) {
                return;
            }
            DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().load(pkId);
            if (offerNotice != null) {
                showParameter.setCaption(String.format(ResManager.loadKDString("录用通知单-%s", "OfferNoticeBillEdit_0", "tsc-tsrsc-formplugin", new Object[]{offerNotice.getString("appfile.name")})));
            }
            showParameter.setStatus(OperationStatus.VIEW);
            return;
        }
        if (OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
            // A new bill takes its caption from the application file given by "appFileId", for
            // example "录用通知单-" followed by the file name; without one it keeps its caption.
            Object pkId = showParameter.getCustomParam("appFileId");
            DynamicObject appFile = pkId == null ? null : IAppfileApplicationService.getInstance().load(pkId);
            if (appFile != null) {
                showParameter.setCaption(String.format(ResManager.loadKDString("录用通知单-%s", "OfferNoticeBillEdit_0", "tsc-tsrsc-formplugin", new Object[]{appFile.getString("name")})));
            }
        } else {
            // An existing bill takes its caption from the loaded notice's application file name.
            // Without a pk id the caption is left as it is.
            Object pkId = showParameter.getPkId();
            if (pkId == null) {
                return;
            }
            DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().load(pkId);
            if (offerNotice != null) {
                showParameter.setCaption(String.format(ResManager.loadKDString("录用通知单-%s", "OfferNoticeBillEdit_0", "tsc-tsrsc-formplugin", new Object[]{offerNotice.getString("appfile.name")})));
            }
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        // Controls whose key starts with "label" are created on demand as Vector controls with
        // this plugin as the click listener. That way clicks on variable labels reach click(),
        // where tsrscClick reads the part after the first underscore as a numeric id.
        String key = args.getKey();
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
        Object pkId = billShowParameter.getPkId();
        // From the workflow center, a notice in status "G" (待重新提交) that was created by the current
        // user is not shown. A blank "tsrsc_offer_emptynew" page opens in a new tab instead, the
        // parent view is closed, and the method returns before any other binding.
        if ("wftask".equals(appId) && pkId != null) {
            //若工作流中心打开，并且录用通知单状态为“待重新提交”，并且当前操作人是录用通知单的创建人，此时打开空白新增录用通知单页面
            DynamicObject offernotice = IOfferNoticeApplicationService.getInstance().load(pkId);
            if (offernotice != null && "G".equals(offernotice.getString("billstatus"))) {
                DynamicObject creator = offernotice.getDynamicObject("creator");
                // When no creator is set the id is 0, so the check compares 0 with the current
                // user id.
                long creatorId = creator != null ? creator.getLong("id") : 0L;
                long currUserId = RequestContext.get().getCurrUserId();
                if (creatorId == currUserId) {
                    FormShowParameter param = new FormShowParameter();
                    param.setFormId("tsrsc_offer_emptynew");
                    param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(param);
                    this.getView().getParentView().invokeOperation("close");
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }
        }
        OperationStatus status = formShowParameter.getStatus();
        // The status icons and toolbar are set before the channel panels are built. Both read
        // billstatus and the show parameter, not the panels.
        setBillStatusVisible();
        setToolbarVisible();
        // Fills "variableflex" with the variable labels that tsrscClick turns into inserted text.
        CfgMsgFormService.reloadMsgTempVariablesLabelDataWithOffer(this.getView(), "variableflex", 1070L);
        // A new bill turns both switches on, using the template keys, which opens the candidate
        // and check-in channel panels. An existing bill follows its stored switch values through
        // switchAll.
        if (OperationStatus.ADDNEW.equals(status)) {
            this.switchStatusByRole("noticecopiedperson", true, "msgtemplate");
            this.switchStatusByRole("noticecheckinperson", true, "inmsgtemplate");
            initFlod();
        } else {
            initFlod();
            switchAll();
            //视图状态加载富文本
            String offerletterRichTextString = this.getModel().getDataEntity(true).getString("offerlettercontent_tag");
            if (HRStringUtils.isNotEmpty(offerletterRichTextString)) {
                RichTextEditor offerletterRichText = this.getView().getControl("emailoffertext");
                offerletterRichText.setText(offerletterRichTextString);
            }
        }
    }

    /**
     * Reads each stored switch and passes the template key, so switchStatusByRole derives the
     * channel field from it ("msgtemplate" gives "msgchannel", "inmsgtemplate" gives
     * "inmsgchannel").
     */
    private void switchAll() {
        Boolean noticecopiedperson = (Boolean) this.getModel().getValue(TEMP_NOTICE_MAP.get("msgtemplate"));
        this.switchStatusByRole(TEMP_NOTICE_MAP.get("msgtemplate"), noticecopiedperson, "msgtemplate");
        Boolean noticereceptionist = (Boolean) this.getModel().getValue(TEMP_NOTICE_MAP.get("inmsgtemplate"));
        this.switchStatusByRole(TEMP_NOTICE_MAP.get("inmsgtemplate"), noticereceptionist, "inmsgtemplate");
    }

    private void initFlod() {
        // Puts both groups in the expanded toggle state, matching what switchUpOrAn does for an
        // expand key: the "up" spans are shown and the "an" spans hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{"recpflexupspan", "inteflexupspan"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"recpflexanspan", "inteflexanspan"});
    }

    /**
     * Builds or rebuilds the embedded channel pages of one panel. A "msgrecpflex" panel gives
     * notice type "1" and any other panel gives "2", the same codes saveChannel writes. Stored
     * rows of that type are indexed by channel id, so a reopened page gets its row id as pk and
     * shows saved content.
     */
    private void setMsgChannelsPanel(InterviewPageParamEntity pageParamEntity, Map<String, Object> map) {
        DynamicObjectCollection msgchannels = pageParamEntity.getChannels();
        //获取panel区域动态key
        String targetFlex = pageParamEntity.getTargetFlex();
        //判断是否更换渠道
        String key = pageParamEntity.getKey();
        //判断已存在的entry entity渠道ID
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
        String noticeType = "";
        //根据动态域的key匹对指定渠道类型
        if (targetFlex.equals("msgrecpflex")) {
            noticeType = "1";
        } else {
            noticeType = "2";
        }
        String finalNoticeType = noticeType;
        // On a duplicate channel id the first row wins.
        Map<Long, DynamicObject> entryMap = entry.stream().filter(dynamicObject -> dynamicObject.getString("noticetype").equals(finalNoticeType)).collect(Collectors.toMap(dy -> dy.getLong("channelid"), dy -> dy, (k1, k2) -> k1));
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A channel field change works on the difference between the old and new selections. A
        // template or switch change rebuilds every selected channel.
        if (key.contains("msgchannel")) {
            DynamicObjectCollection newvalue = (DynamicObjectCollection) pageParamEntity.getNewvalue();
            List<Long> newvalueIds = new ArrayList<>();
            if (!CollectionUtils.isEmpty(newvalue)) {
                newvalueIds = newvalue.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
            }
            DynamicObjectCollection oldvalue = (DynamicObjectCollection) pageParamEntity.getOldValue();
            List<Long> oldvalueIds = new ArrayList<>();
            if (!CollectionUtils.isEmpty(oldvalue)) {
                oldvalueIds = oldvalue.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
            }
            // List equality depends on order, so the same ids in another order are not equal here.
            boolean isEqual = Objects.equals(newvalueIds, oldvalueIds);
            if (isEqual) {
                return;
            }
            //判断是否新增渠道
            if (!oldvalueIds.containsAll(newvalueIds)) {
                List<Long> finalOldvalueIds = oldvalueIds;
                List<DynamicObject> diff = newvalue.stream().filter(e -> {
                    return !finalOldvalueIds.contains(e.getLong("fbasedataid_id"));
                }).collect(Collectors.toList());
                HashMap<String, Object> params = new HashMap<>();
                params.put("targetFlex", targetFlex);
                params.put("noticeType", noticeType);
                this.updateChannelFlex(map, diff, params, entryMap, status);
            }
            if (!newvalueIds.containsAll(oldvalueIds)) {
                //如果删除渠道，将原来的渠道页面删除
                List<Long> finalNewvalueIds = newvalueIds;
                // The containers of channels missing from the new selection are deleted. For
                // example, old [5,7] and new [5] deletes "msgrecpflex7", using the same key
                // pattern as updateChannelFlex.
                List<Long> diff = oldvalueIds.stream().filter(e -> {
                    return !finalNewvalueIds.contains(e);
                }).collect(Collectors.toList());
                Container container = this.getView().getControl(targetFlex);
                if (container != null) {
                    for (Long channelId : diff) {
                        container.deleteControls(new String[]{targetFlex + channelId});
                    }
                    this.getView().updateView(targetFlex);
                }
            }
        } else {
            // The "isUpDateAll" flag makes updateChannelFlex build a fresh head panel and replace
            // the whole target panel's metadata at once. The flag also travels to every child page
            // in the custom parameters.
            map.put("isUpDateAll", true);
            HashMap<String, Object> params = new HashMap<>();
            params.put("targetFlex", targetFlex);
            params.put("noticeType", noticeType);
            this.updateChannelFlex(map, new ArrayList<>(msgchannels), params, entryMap, status);
        }
    }

    /**
     * For each channel, creates a flex container keyed by targetFlex plus the channel id and shows
     * "tsrsc_offermsgchannel" inside it. In full-update mode the containers are collected into a
     * new head panel pushed once at the end; otherwise each container is appended to the live
     * panel and its metadata pushed one by one.
     */
    private void updateChannelFlex(Map<String, Object> map, List<DynamicObject> msgchannels, HashMap<String, Object> updateChannelParams, Map<Long, DynamicObject> entryMap, OperationStatus status) {
        String targetFlex = (String) updateChannelParams.get("targetFlex");
        String noticeType = (String) updateChannelParams.get("noticeType");
        // The head panel uses a column layout without wrapping, and its key is the target panel's
        // own key, so its metadata replaces that panel's.
        FlexPanelAp headPanelAp = (new HRFlexPanelAp.Builder(targetFlex)).setDirection("column").setAlignItems("stretch").setJustifyContent("flex-start").setWrap(false).setGrow(0).setShrink(1).build();
        for (DynamicObject msgchannel : msgchannels) {
            long msgchannelId = msgchannel.getLong("fbasedataid_id");
            DynamicObject entryDy = entryMap.get(msgchannelId);
            // A pk of 0 means this channel has no stored row yet. setShowParameter then leaves the
            // child's pk unset.
            long pkid = 0;
            if (entryDy != null) {
                pkid = entryDy.getLong("id");
            }
            String tableItemKey = targetFlex + msgchannelId;
            FlexPanelAp tableItemAp = (new HRFlexPanelAp.Builder(tableItemKey)).setMarginBottom("10px").setGrow(0).setShrink(1).build();
            if (!map.containsKey("isUpDateAll")) {
                Container container = this.getView().getControl(targetFlex);
                List<Map<String, Object>> items = new ArrayList<>();
                items.add(tableItemAp.createControl());
                container.addControls(items);
            } else {
                headPanelAp.getItems().add(tableItemAp);
            }
            // The channel record is serialized to Base64 so the child page can rebuild it from a
            // string custom parameter.
            String msgchannelString = SerializationUtils.serializeToBase64(msgchannel.getDynamicObject("fbasedataid"));
            BaseShowParameter formShowParameter = new BaseShowParameter();
            // Every child gets the caller's map (receiver_list, isTempChange, targetKey and
            // possibly isUpDateAll). The per-channel values are added after it.
            formShowParameter.setCustomParams(map);
            formShowParameter.setCustomParam("msgchannel", msgchannelString);
            formShowParameter.setCustomParam("scene", 1090L);
            formShowParameter.setCustomParam("noticetype", noticeType);
            String appId = this.getView().getFormShowParameter().getAppId();
            // Children opened from the workflow center get rights and a "WF" source marker, like
            // the parent.
            if ("wftask".equals(appId)) {
                formShowParameter.setHasRight(true);
                formShowParameter.setCustomParam("SOURCE", "WF");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("pageNumber", "tsrsc_offermsgchannel");
            params.put("targetKey", tableItemKey);
            params.put("pkId", pkid);
            params.put("msgchannelId", msgchannelId);
            // Passes the page number, target container, stored row id and channel id that
            // showEmbedPage and the cache key depend on.
            this.setShowParameter(this.getView(), formShowParameter, status, params);
            if (!map.containsKey("isUpDateAll")) {
                // In incremental mode the new container's metadata is pushed right after its page
                // is shown.
                this.getView().updateControlMetadata(tableItemAp.getKey(), tableItemAp.createControl());
            }
        }
        if (map.containsKey("isUpDateAll")) {
            this.getView().updateControlMetadata(headPanelAp.getKey(), headPanelAp.createControl());
        }
    }

    private void setShowParameter(IFormView parentview, BaseShowParameter formShowParameter, OperationStatus operationStatus, Map<String, Object> params) {
        // The pk is set only for a stored row, so a new channel opens as an empty page. The child
        // always inherits the parent's right flag.
        long pkId = (Long) params.get("pkId");
        if (pkId != 0) {
            formShowParameter.setPkId(pkId);
        }
        formShowParameter.setHasRight(parentview.getFormShowParameter().isHasRight());
        this.showEmbedPage(parentview, formShowParameter, operationStatus, params);
    }

    /**
     * Shows a page inside the container named by targetKey. It records the child's pageId in the
     * parent page cache under pageNumber plus targetKey, for example "tsrsc_offermsgchannel" +
     * "msgrecpflex" + "123". getEmbedPageView looks up exactly that key when saving.
     */
    private void showEmbedPage(IFormView parentview, FormShowParameter formShowParameter, OperationStatus status, Map<String, Object> params) {
        String pageNumber = (String) params.get("pageNumber");
        String targetKey = (String) params.get("targetKey");
        long pkId = (Long) params.get("pkId");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        // The stored row id also goes in as the "id" custom parameter, 0 when there is none.
        formShowParameter.setCustomParam("id", pkId);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setSendToClient(true);
        IPageCache pageCache = parentview.getService(IPageCache.class);
        pageCache.put(pageNumber + targetKey, formShowParameter.getPageId());
        LOG.info((new StringBuilder()).append("this.getView().getPageId():").append(parentview.getPageId()).append(", formShowParameter.getPageId():").append(formShowParameter.getPageId()).append(", pageNumber:").append(pageNumber).toString());
        parentview.showForm(formShowParameter);
    }

    private void setToolbarVisible() {
        // Hides every toolbar button first, then shows only the buttons allowed for the current
        // billstatus. A status not listed keeps them all hidden.
        this.getView().setVisible(Boolean.FALSE, "rel_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_discard", "rel_del", "bar_viewflowchart", "bar_sendnotice", "bar_answernotice", "bar_invalidnotice");
        String auditstatus = this.getModel().getDataEntity().getString("billstatus");
        if ("B".equals(auditstatus)) {
            //审核中：撤回、流程图可用
            this.getView().setVisible(Boolean.TRUE, "bar_unsubmit", "bar_viewflowchart", "recordflex");
        } else if ("A".equals(auditstatus)) {
            // 暂存：修改、提交、修改并提交、删除可用
            this.getView().setVisible(Boolean.TRUE, "rel_modify", "bar_submit", "bar_submiteffect", "rel_del");
            this.getView().setVisible(Boolean.FALSE, "recordflex");
        } else if ("G".equals(auditstatus)) {
            //待重新提交：修改、提交、废弃、流程图可用
            this.getView().setVisible(Boolean.TRUE, "rel_modify", "bar_submit", "bar_discard", "bar_viewflowchart");
            this.getView().setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
        } else if ("C".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart", "recordflex", "bar_sendnotice", "bar_invalidnotice");
        } else if ("H".equals(auditstatus)) {
            //待发送
            this.getView().setVisible(Boolean.FALSE, "recordflex");
            this.getView().setVisible(Boolean.TRUE, "bar_sendnotice", "bar_invalidnotice");
        } else if ("E".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart");
        } else if ("D".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "bar_viewflowchart");
        } else if ("I".equals(auditstatus)) {
            //已发送
            this.getView().setVisible(Boolean.TRUE, "bar_sendnotice", "bar_answernotice", "bar_invalidnotice");
        } else if ("J".equals(auditstatus) || "K".equals(auditstatus)) {
            //仅失效可用
            this.getView().setVisible(Boolean.TRUE, "bar_invalidnotice");
        }
        // The "view application file" control stays visible only when the page is opened from the
        // workflow center with a "taskid" parameter and without apptype "mcenter". In every other
        // case it is hidden, and "recordflex" is also hidden for workflow pages.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter.getAppId().equals("wftask")) {
            this.getView().setVisible(Boolean.FALSE, "recordflex");
            if (!parameter.getCustomParams().containsKey("taskid")) {
                this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
            }
            if (HRStringUtils.isNotEmpty(parameter.getCustomParam("apptype")) && parameter.getCustomParam("apptype").equals("mcenter")) {//从我的中心过来
                this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "viewappfilevector");
        }
        // The sender and answerer labels stay hidden unless the matching person field has a value.
        this.getView().setVisible(false, "sendorlabel", "sendtimelabel", "answerorlabel", "answertimelabel");
        if (!HRObjectUtils.isEmpty(this.getModel().getValue("sendperson"))) {
            this.getView().setVisible(true, "sendorlabel", "sendtimelabel");
        }
        if (!HRObjectUtils.isEmpty(this.getModel().getValue("answerperson"))) {
            this.getView().setVisible(true, "answerorlabel", "answertimelabel");
        }
    }

    private void setBillStatusVisible() {
        // Every status icon is hidden first, so at most one is visible afterwards. New bills never
        // show an icon.
        this.getView().setVisible(Boolean.FALSE, new String[]{"auditstatusa", "auditstatusb", "auditstatusc", "auditstatusd", "auditstatuse", "auditstatusg", "auditstatusf", "auditstatush", "auditstatusi", "auditstatusj", "auditstatusk", "auditstatusl"});
        Object auditObj = this.getModel().getValue("billstatus");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status) && auditObj != null) {
            String icon = AUDIT_STATUSMAP.get(auditObj.toString());
            if (icon != null) {
                this.getView().setVisible(Boolean.TRUE, new String[]{icon});
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is assumed to be a Control. Both registered click controls and the
        // dynamic label vectors from onGetControl arrive here.
        Control control = (Control) evt.getSource();
        this.tsrscClick(control);
    }
    private void tsrscClick(Control control) {
        // "previewlbl" and "vectorap" open the preview. Other keys either insert a variable (keys
        // starting with "label") or toggle a panel (keys in PACK_UP_AND_AN). Any other key is
        // ignored.
        if (!"previewlbl".equals(control.getKey()) && !"vectorap".equals(control.getKey())) {
            if (control.getKey().startsWith("label")) {
                // The split has a limit of 2, so "label_1001" gives ["label","1001"]. The key
                // needs an underscore followed by a numeric id, or parseLong fails.
                String[] splitString = control.getKey().split("_",2);
                DynamicObject dynamicObject = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
                this.setRichTextClickLabel(dynamicObject.getString("name"));
            } else if (PACK_UP_AND_AN.contains(control.getKey())) {
                this.switchUpOrAn(control.getKey());
            }
        } else {
            // The preview replaces the variables in the current letter text using the bill's data.
            // It then writes a one-item tab list under "tabItems" in the app cache, and only after
            // that opens the slide preview form.
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            JSONArray jsonArray = new JSONArray();
            HashMap<String, Object> map = new HashMap<>(3);
            //获取邮件模板
            RichTextEditor emailRichText = this.getView().getControl("emailoffertext");
            String emailTemplate = emailRichText.getText();
            LOG.info("Email template is:{}", emailTemplate);
            String emailContent = IOfferLetterApplicationService.getInstance().getHrKeyWordReplaceWithScene(dynamicObject, customParams, emailTemplate, 1070L);
            map.put("content", emailContent);
            // With no invalid date the notice sentence is an empty string; otherwise the date is
            // formatted as "yyyy-MM-dd HH:mm:ss" into the localized sentence.
            String invaliddateContent = dynamicObject.getDate("invaliddate") == null ? "" : ResManager.loadKDString("录用通知书将于{0}失效，届时将无法通过该链接查看和恢复。", "OfferLetterPCPlugin_2", "tsc-tsrsc-formplugin", new Object[]{HRDateTimeUtils.format(dynamicObject.getDate("invaliddate"), "yyyy-MM-dd HH:mm:ss")});
            map.put("invaliddate_content", invaliddateContent);
            map.put("type", PreviewSceneEnum.OFFER_SCENE.getCombKey());
            map.put("tabName", ResManager.loadKDString("录用通知书预览", "OfferApprovalBillEdit_1", "tsc-tsrsc-formplugin", new Object[0]));
            map.put("category", "email");
            jsonArray.add(map);
            iAppCache.put("tabItems", jsonArray);
            CfgMsgFormService.slidePreviewForm(this.getView(), CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2);
        }
    }
    private void setRichTextClickLabel(String variateName){
        // Wraps the variable name in square brackets, for example "name" becomes "[name]". The
        // text is inserted into emailoffertext through the client method "insertText".
        String variableValue = "["+variateName+"]";
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("emailoffertext", "insertText", new Object[]{variableValue});
    }
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);

        // These keys must match PACK_UP_AND_AN, or tsrscClick ignores the click.
        this.addItemClickListeners(new String[]{"tbmain"});
        this.addClickListeners(new String[]{"previewlbl", "vectorap"});
        this.addClickListeners(new String[]{"recpvectorapup", "recpvectorapan", "intevectorapup", "intevectorapan", "recpspanup", "intespanan", "recpspanan", "intespanup"});
        // The offer template field gets both F7 listeners. The message template and channel fields
        // below only need afterF7Select.
        BasedataEdit offerTemplate = this.getControl("offertemplate");
        offerTemplate.addBeforeF7SelectListener(this);
        offerTemplate.addAfterF7SelectListener(this);

        BasedataEdit noticeMsgTemplate = this.getControl("msgtemplate");
        noticeMsgTemplate.addAfterF7SelectListener(this);
        BasedataEdit inmsgtemplate = this.getControl("inmsgtemplate");
        inmsgtemplate.addAfterF7SelectListener(this);

        BasedataEdit msgchannel = this.getControl("msgchannel");
        msgchannel.addAfterF7SelectListener(this);
        BasedataEdit inmsgchannel = this.getControl("inmsgchannel");
        inmsgchannel.addAfterF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("rel_modify".equals(key)) {
            // Modify is allowed only for statuses "A" and "G". Any other status shows an error,
            // forces VIEW and refreshes, which rebinds the page read-only.
            String auditstatus = this.getModel().getDataEntity().getString("billstatus");
            if (!"A".equals(auditstatus) && !"G".equals(auditstatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择状态为“暂存/待重新提交”的录用通知单进行修改。", "OfferApprovalBillEdit_2", "tsc-tsrsc-formplugin", new Object[0]));
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        if (key.equals("save") || key.equals("submit") || key.equals("submiteffect")) {
            RichTextEditor richTextEditor = this.getView().getControl("emailoffertext");
            String emailRichText = richTextEditor.getText();
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            // This runs on every save or submit, the confirmed rerun included, so the rows always
            // match the child pages at that moment.
            this.setEntryData(emailRichText, dynamicObject);
            if (HRStringUtils.isEmpty(this.getPageCache().get(key))) {
                // Remembers which operation to rerun once the user confirms.
                this.getPageCache().put("opkey", key);
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                // "onlyvalidate" makes the local "save" call check the bill without persisting it,
                // whatever the real operation is.
                operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
                operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                OperationServiceImpl operationService = new OperationServiceImpl();
                // 仅做保存校验
                OperationResult operationResult = operationService.localInvokeOperation("save", new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
                if (!operationResult.isSuccess()) {
                    args.setCancel(true);
                    this.getView().showOperationResult(operationResult);
                    return;
                }
                //判断最新版本录用单状态
                DynamicObject latestOffer = IOfferApplicationService.getInstance().queryOne("id,billstatus,billno", new QFilter[]{new QFilter("appfile", "=", dynamicObject.getLong("appfile.id")), new QFilter("islatest", "=", "1")});
                OperateOption option = operate.getOption();
                // "isOfferNoPass" is set only by the rerun after the user accepted the
                // failed-offer prompt, so this check runs at most once per attempt.
                String isOfferNoPass = option.getVariableValue("isOfferNoPass", "");
                // When the latest offer has status "E", the operation is cancelled and a
                // confirmation is shown whose custom value is "true". confirmCallBack uses that
                // value to rerun with isOfferNoPass.
                if (!HRObjectUtils.isEmpty(latestOffer) && HRStringUtils.isEmpty(isOfferNoPass) && StringUtil.anyMatchStr(latestOffer.getString("billstatus"), new String[]{"E"})) {
                    args.setCancel(true);
                    this.getView().showConfirm(ResManager.loadKDString("候选人录用审批未通过（编号：{0}），确认新增录用通知吗？", "OfferLetterPCPlugin_1", "tsc-tsrsc-formplugin", new Object[]{latestOffer.getString("billno")}), null, MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("newNoticeNoPassConfirm", this), null, String.valueOf(Boolean.TRUE));
                    return;
                }

                // Submitting with an empty letter is cancelled and needs confirmation. A plain
                // save with an empty letter goes through.
                if ((key.equals("submit") || key.equals("submiteffect")) && HRStringUtils.isEmpty(emailRichText)) {
                    args.setCancel(true);
                    this.getView().showConfirm(ResManager.loadKDString("录用通知书内容为空，确认{0}吗？", "OfferNoticeBillEdit_1", "tsc-tsrsc-formplugin", new Object[]{operate.getOperateName().getLocaleValue()}), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(OFFERLETTER_CONFIRM, this));
                    return;
                }

            }

        }
        // Send notice first runs a validate-only sendnotice. If it passes and the stored notice
        // already has status "I" (已发送), the user must confirm a resend.
        if ("sendnotice".equals(key) && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            this.getPageCache().put("opkey", key);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            // 仅做操作校验
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                // The status is read from storage by pk, not from the model, to decide whether a
                // notice was already sent.
                Object id = this.getModel().getDataEntity().getPkValue();
                DynamicObject offerNotice = IOfferNoticeApplicationService.getInstance().queryOne("id,billstatus,billno", id);
                if (!HRObjectUtils.isEmpty(offerNotice) && StringUtil.anyMatchStr(offerNotice.getString("billstatus"), new String[]{"I"})) {
                    args.setCancel(true);
                    this.getView().showConfirm(ResManager.loadKDString("已发送过录用通知，确认再次发送吗？", "OfferNoticeBillEdit_2", "tsc-tsrsc-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("sendnoticeConfirm", this));
                    return;
                }
            }
        }
        //录用通知单置为失效
        if ("noticeinvalid".equals(key) && HRStringUtils.isEmpty(this.getPageCache().get(key))) {
            this.getPageCache().put("opkey", key);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationServiceImpl operationService = new OperationServiceImpl();
            // 仅做操作校验
            OperationResult operationResult = operationService.localInvokeOperation(key, new DynamicObject[]{this.getModel().getDataEntity()}, operateOption);
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            } else {
                args.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("确认将录用通知单置为失效吗？", "OfferNoticeBillEdit_Invalid_0", "tsc-tsrsc-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("invalidnoticeConfirm", this));
            }
        }
    }

    private void setEntryData(String emailRichText, DynamicObject dynamicObject) {
        // Stores the letter text in the field that afterBindData reads back into the editor.
        this.getModel().setValue("offerlettercontent_tag", emailRichText);
        DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("entryentity");
        //收集已存在的entry数据
        Map<String, DynamicObject> existingEntryMap = entry.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("channelid") + "_" + dy.getLong("noticetype"), dy -> dy, (k1, k2) -> k1));
        //清空entry数据
        entry.clear();
        DynamicObjectCollection msgchannels = dynamicObject.getDynamicObjectCollection("msgchannel");
        this.saveChannel(entry, msgchannels, "msgrecpflex", "1", existingEntryMap);
        DynamicObjectCollection inmsgchannel = dynamicObject.getDynamicObjectCollection("inmsgchannel");
        this.saveChannel(entry, inmsgchannel, "msginteflex", "2", existingEntryMap);
        // The entry and model caches are refreshed before the views, so the redrawn grids show the
        // rebuilt rows.
        this.getModel().updateEntryCache(entry);
        this.getModel().updateCache();
        this.getView().updateView("entryentity");
        this.getView().updateView("smsrecipiententry");
        this.getView().updateView("emailccpersonentry");
        this.getView().updateView("emailccpersonentry");
    }

    /**
     * 保存渠道数据
     *
     * @param entry           分录
     * @param msgchannels     渠道参数
     * @param targetFlex      区域
     * @param noticetype      通知类型，1：候选人通知，2：报到人通知
     * @param existingEntryMap 已存在的分录数据
     */
    private void saveChannel(DynamicObjectCollection entry, DynamicObjectCollection msgchannels, String targetFlex, String noticetype, Map<String, DynamicObject> existingEntryMap) {
        if (!CollectionUtils.isEmpty(msgchannels)) {
            for (DynamicObject msgchannel : msgchannels) {
                //渠道
                DynamicObject channel = msgchannel.getDynamicObject("fbasedataid");
                //渠道ID
                long channelId = channel.getLong("id");
                //查找已存在的entry数据
                DynamicObject entryDy  = existingEntryMap.get(channelId + "_" + noticetype);
                // The lookup key matches the one showEmbedPage stored: page number, then target
                // panel, then channel id.
                IFormView childView = this.getEmbedPageView("tsrsc_offermsgchannel" + targetFlex + channelId);
                if (childView == null) {
                    continue;
                }
                IDataModel childModel = childView.getModel();
                //子页面数据
                DynamicObject dy = childModel.getDataEntity(true);
                //自定义消息模板
                Object entryEmailRichText = ((RichTextEditor) childView.getControl("emailrichtext")).getText();
                //附件
                DynamicObjectCollection att = dy.getDynamicObjectCollection("attachmentfield");
                // When the child page has no attachments, the previously stored row's attachments
                // are used instead.
                if(CollectionUtils.isEmpty(att) && entryDy != null){
                    att = entryDy.getDynamicObjectCollection("attachmentfield");
                }
                if(!CollectionUtils.isEmpty(att)){
                    // Attachment ids are written back into the child model, and the collection
                    // re-read from it is copied to the new row, so both stay in step.
                    Long[] attIds = att.stream().map(a -> a.getDynamicObject("fbasedataid").getLong("id")).toArray(Long[]::new);
                    childModel.setValue("attachmentfield", attIds);
                }
                //初始化子体
                DynamicObject newRow = entry.addNew();
                newRow.set("channelid", channelId);
                //渠道类型
                newRow.set("category", channel.getString("category"));
                // 邮件主题
                newRow.set("emailtitle", dy.get("emailtitle"));
                // 邮件内容
                newRow.set("emailtempcontext_tag", entryEmailRichText);
                // 短信内容
                newRow.set("smstempcontext", dy.get("smstempcontext"));
                // Re-reads the child entity after the attachment set above so the row gets the
                // updated attachment collection.
                DynamicObject dyAfterSet = childModel.getDataEntity(true);
                newRow.set("attachmentfield", dyAfterSet.getDynamicObjectCollection("attachmentfield"));
                // 通知类型
                newRow.set("noticetype", noticetype);
                // 消息安全码
                newRow.set("secretcode", dy.getString("secretcode"));


                // Only recipients with a non-empty address are copied. The same rule applies to
                // SMS recipients and email CC persons below.
                DynamicObjectCollection emailrecentry = dy.getDynamicObjectCollection("emailrecentry");
                DynamicObjectCollection emailent = newRow.getDynamicObjectCollection("emailrecentry");
                emailent.clear();
                //邮件接收人
                for (DynamicObject emailrec : emailrecentry) {
                    String emailrecipient = emailrec.getString("emailrecipient");
                    if (HRStringUtils.isEmpty(emailrecipient)) {
                        continue;
                    }
                    DynamicObject newsubentryentity = emailent.addNew();
                    newsubentryentity.set("emailrecipient", emailrec.getString("emailrecipient"));
                }
                //短信接收人
                DynamicObjectCollection smsrecipient = newRow.getDynamicObjectCollection("smsrecipiententry");
                smsrecipient.clear();
                DynamicObjectCollection smsrecipiententry = dy.getDynamicObjectCollection("smsrecipiententry");
                for (DynamicObject smsrec : smsrecipiententry) {
                    String phone = smsrec.getString("smsrecipient");
                    if (HRStringUtils.isEmpty(phone)) {
                        continue;
                    }
                    DynamicObject newsubentryentity = smsrecipient.addNew();
                    newsubentryentity.set("smsrecipient", smsrec.getString("smsrecipient"));
                }
                //邮件抄送人
                DynamicObjectCollection emailccpersonent = newRow.getDynamicObjectCollection("emailccpersonentry");
                emailccpersonent.clear();
                DynamicObjectCollection emailccpersonentry = dy.getDynamicObjectCollection("emailccpersonentry");
                for (DynamicObject ccrec : emailccpersonentry) {
                    String ccperson = ccrec.getString("emailccperson");
                    if (HRStringUtils.isEmpty(ccperson)) {
                        continue;
                    }
                    DynamicObject newsubentryentity = emailccpersonent.addNew();
                    newsubentryentity.set("emailccperson", ccrec.getString("emailccperson"));
                }
            }
        }
    }

    /**
     * Finds a child page through the pageId that showEmbedPage cached under pageNumber. It retries
     * getView up to six more times, then probes the model's data entity up to six times, logging
     * each failure. It returns null if the view never appears or the model never answers, and
     * saveChannel then skips that channel.
     */
    protected IFormView getEmbedPageView(String pageNumber) {
        IFormView parentView = this.getView();
        IPageCache pageCache = parentView.getService(IPageCache.class);
        //通过pageNumber查询缓存中的子页面pageId
        String cardPageId = pageCache.get(pageNumber);
        // A missing cache entry is only logged. The lookup below still runs and then finds no
        // view.
        if (cardPageId == null) {
            LOG.info((new StringBuilder()).append("parentView.getPageId():").append(parentView.getPageId()).append(", cardPageId==null, pageNumber:").append(pageNumber).toString());
        }

        IFormView childView = parentView.getView(cardPageId);
        for (int i = 0; i < 6 && childView == null; ++i) {
            childView = parentView.getView(cardPageId);
        }

        if (childView == null) {
            return null;
        } else {
            IDataModel model = childView.getModel();
            boolean modelNotReady = true;
            for (int nums = 6; modelNotReady && nums > 0; --nums) {
                try {
                    model.getDataEntity();
                    modelNotReady = false;
                } catch (Exception exception) {
                    LOG.error("model", exception);
                }
            }
            if (modelNotReady) {
                return null;
            } else {
                return childView;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            // After any successful state-changing operation the page is forced to VIEW, the
            // parameter is cached, and the page is refreshed. This lets afterBindData recompute
            // the icons, toolbar and panels from the new status.
            if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("submit", operateKey) || HRStringUtils.equals("unsubmit", operateKey) || HRStringUtils.equals("submiteffect", operateKey) || HRStringUtils.equals("discard", operateKey) || HRStringUtils.equals("sendnotice", operateKey) || HRStringUtils.equals("noticeinvalid", operateKey)) {
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().cacheFormShowParameter();
                this.getView().invokeOperation("refresh");
            } else if (HRStringUtils.equals("viewappfile", operateKey) || HRStringUtils.equals("approveviewappfile", operateKey)) {
                this.handleOpenAppFile();
            } else if (HRStringUtils.equals("answernotice", operateKey)) {
                // Opens the answer page for this notice, using the application file id and the
                // notice id.
                DynamicObject dy = this.getModel().getDataEntity(true);
                IOfferNoticeApplicationService.getInstance().handleOpenAnswerNotice(this, dy.getLong("appfile.id"), dy.getLong("id"));
            }
        }
    }

    /**
     * 处理跳转到应聘档案
     */
    private void handleOpenAppFile() {
        // A bill without an application file (id 0) opens nothing.
        long appfileId = this.getModel().getDataEntity().getLong("appfile.id");
        if (appfileId == 0) {
            return;
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tsrsc_appfilesocial");
        showParameter.setPkId(appfileId);
        showParameter.setHasRight(true);
        // The page id joins this page's id, the form id and the file id, for example
        // "<pageId>tsrsc_appfilesocial42". It is the same for every open of that file from this
        // page.
        String pageId = this.getView().getPageId() + "tsrsc_appfilesocial" + appfileId;
        showParameter.setPageId(pageId);
        showParameter.setStatus(OperationStatus.VIEW);
        // "fromoffernotice" is "wftask" when this page came from the workflow center and an empty
        // string otherwise.
        String wftask = this.getView().getFormShowParameter().getAppId().equals("wftask") ? "wftask" : "";
        showParameter.setCustomParam("fromoffernotice", wftask);
        showParameter.setCustomParam("SOURCE", "WF");
        this.getView().showForm(showParameter);

    }

    /**
     * 关闭前事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Closing skips the unsaved-changes prompt when viewing, or for a new bill that has no
        // application file.
        boolean skipCheckChange = false;
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            skipCheckChange = true;
        }
        if (OperationStatus.ADDNEW.equals(status) && this.getModel().getValue("appfile") == null) {
            skipCheckChange = true;
        }
        if (skipCheckChange) {
            event.setCheckDataChange(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // An event with no change entries is ignored. Only the first entry is used below.
        if (evt.getChangeSet().length <= 0) {
            return;
        }
        String name = evt.getProperty().getName();
        ChangeData changeData = evt.getChangeSet()[0];
        // Any field whose name contains "notice", except "noticeinvaliddate", is treated as a
        // boolean switch. For example, "noticecheckinperson" maps back to its check-in template key
        // and shows or hides that panel.
        if (name.contains("notice") && !"noticeinvaliddate".equals(name)) {
            Boolean flag = (Boolean) changeData.getNewValue();
            Map<String, String> reversedMap = TEMP_NOTICE_MAP.entrySet().stream().filter(e -> e.getKey().contains("msgtemplate")).collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (oldValue, newValue) -> newValue));
            String tempName = reversedMap.get(name);
            this.switchStatusByRole(name, flag, tempName);
        }
        // Both "msgchannel" and "inmsgchannel" match here. The field name itself is the key, and
        // the event is passed so that the old and new selections reach setMsgChannelsPanel's diff
        // branch.
        if (name.contains("msgchannel")) {
            this.switchStatusByRole(TEMP_NOTICE_MAP.get(name), this.getModel().getDataEntity().getBoolean(TEMP_NOTICE_MAP.get(name)), name, false, evt);
        }
    }

    private void switchStatusByRole(String name, Boolean flag, String key) {
        // Used for initial binding and for switch toggles. There is no event and it is not a
        // template change.
        this.switchStatusByRole(name, flag, key, false, null);
    }

    /**
     * Builds the page parameters for the candidate switch ("noticecopiedperson") or the check-in
     * switch ("noticecheckinperson") and hands them to switchStatus. Any other name does nothing.
     * Candidate receivers come from the candidate's contact record; check-in receivers come from
     * this bill's checkinphone and checkinemail.
     */
    private void switchStatusByRole(String name, Boolean flag, String key, boolean isTempChange, PropertyChangedArgs evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        formShowParameter.getStatus();
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String channelName = "";
        // Derives the channel field from a template key, for example "inmsgtemplate" becomes "in",
        // which gives "inmsgchannel". A channel key is used as it is.
        if (key.contains("msgtemplate")) {
            String channelPrefix = key.replace("msgtemplate", "");
            channelName = channelPrefix + "msgchannel";
        } else {
            channelName = key;
        }
        DynamicObject appfile = dynamicObject.getDynamicObject("appfile");
        if ("noticecopiedperson".equals(name)) {
            InterviewPageParamEntity copiedPersonPageParamEntity = new InterviewPageParamEntity();
            // The shared static entity is copied into a new one, so the setters below change only
            // this call's parameters.
            InterviewPageParamEntity intverPageParamEntity = InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY;
            this.copyInterviewerPageParamEntity(intverPageParamEntity, copiedPersonPageParamEntity);
            copiedPersonPageParamEntity.setNoticeFalge(flag);
            DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection(channelName);
            copiedPersonPageParamEntity.setChannels(channels);
            this.setChannelChangeValue(key, evt, copiedPersonPageParamEntity);

            // Reads the candidate's phone and personal email. If no contact record exists, or the
            // bill has no application file, no receiver list is set.
            QFilter candidateFilter = new QFilter("candidate", "=", appfile == null ? 0L : appfile.getLong("candidate.id"));
            DynamicObject candidateInfo = ICandidateApplicationService.getInstance().getCancontactInfoDomainService().loadOne("id, phone, peremail", new QFilter[]{candidateFilter});
            if (Objects.nonNull(candidateInfo)) {
                String phone = candidateInfo.getString("phone");
                String email = candidateInfo.getString("peremail");
                Map<String, String> candateMap = new HashMap<>(16);
                candateMap.put("phone", phone);
                candateMap.put("email", email);
                List<Map<String, String>> appfileInfoMapList = new ArrayList<>();
                appfileInfoMapList.add(candateMap);
                copiedPersonPageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
            }
            this.switchStatus(copiedPersonPageParamEntity, isTempChange);
        } else if ("noticecheckinperson".equals(name)) {
            InterviewPageParamEntity copiedPersonPageParamEntity = new InterviewPageParamEntity();
            InterviewPageParamEntity intverPageParamEntity = InterviewGnerateMailEntity.CHECKIN_PAGEPARAMENTITY;
            this.copyInterviewerPageParamEntity(intverPageParamEntity, copiedPersonPageParamEntity);
            copiedPersonPageParamEntity.setNoticeFalge(flag);
            DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection(channelName);
            copiedPersonPageParamEntity.setChannels(channels);
            this.setChannelChangeValue(key, evt, copiedPersonPageParamEntity);

            Map<String, String> candateMap = new HashMap<>(16);
            candateMap.put("phone", dynamicObject.getString("checkinphone"));
            candateMap.put("email", dynamicObject.getString("checkinemail"));
            List<Map<String, String>> appfileInfoMapList = new ArrayList<>();
            appfileInfoMapList.add(candateMap);
            copiedPersonPageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
            this.switchStatus(copiedPersonPageParamEntity, isTempChange);
        }
    }

    private void setChannelChangeValue(String key, PropertyChangedArgs evt, InterviewPageParamEntity intverPageParamEntity) {
        // The key is always recorded. The old and new selections are recorded only for a channel
        // field change that came with an event.
        intverPageParamEntity.setKey(key);
        if (key.contains("msgchannel")) {
            if (evt != null) {
                ChangeData changeData = evt.getChangeSet()[0];
                Object newvalue = changeData.getNewValue();
                Object oldValue = changeData.getOldValue();
                intverPageParamEntity.setNewvalue(newvalue);
                intverPageParamEntity.setOldValue(oldValue);
            }
        }
    }

    private void copyInterviewerPageParamEntity(InterviewPageParamEntity source, InterviewPageParamEntity target) {
        // Copies only the fixed panel layout settings. The caller sets the switch flag, channels,
        // key, values and receivers afterwards.
        target.setCurrentEmail(source.getCurrentEmail());
        target.setMsgPageId(source.getMsgPageId());
        target.setTargetKey(source.getTargetKey());
        target.setTargetFlex(source.getTargetFlex());
        target.setCurrentSms(source.getCurrentSms());
        target.setCurrentEmailTitle(source.getCurrentEmailTitle());
        target.setFlexCollapse(source.getFlexCollapse());
        target.setFlexUnflod(source.getFlexUnflod());
        target.setFlodFlag(source.getFlodFlag());
        target.setMsgReceiverTypeId(source.getMsgReceiverTypeId());
        target.setNoticeName(source.getNoticeName());
    }

    private void switchUpOrAn(String key) {
        int prefixLength = 4;
        // The first four characters pick the group, so "recpvectorapup" gives "recp", which gives
        // "recpflexupspan", "recpflexanspan" and content panel "flexmsgrecp".
        String variateType = key.substring(0, prefixLength);
        String flexUpSpan = variateType + "flexupspan";
        String flexAnSpan = variateType + "flexanspan";
        String targetKey = "flexmsg" + variateType;
        // Keys without "vectorapup" or "spanup" expand the group: the "an" span is hidden and the
        // "up" span and content are shown. Collapse does the reverse.
        if (!key.contains("vectorapup") && !key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexAnSpan});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexUpSpan, targetKey});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexUpSpan, targetKey});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexAnSpan});
        }

    }

    private void switchStatus(InterviewPageParamEntity pageParamEntity, boolean isTempChange) {
        // When the switch is on, the group is expanded and its toggles and target panel are shown,
        // then the channel pages are rebuilt with the receiver list and the template-change flag.
        // When it is off, the toggles and panel are hidden, but the embedded pages and entry rows
        // stay.
        Boolean noticeFalge = pageParamEntity.getNoticeFalge();
        if (noticeFalge) {
            pageParamEntity.setFlodFlag(Boolean.TRUE);
            this.switchUpOrAn(pageParamEntity.getFlexUnflod());
            // These visibility calls run after switchUpOrAn, so they take effect over it for these
            // two toggle keys.
            this.getView().setVisible(Boolean.FALSE, new String[]{pageParamEntity.getFlexUnflod()});
            this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getFlexCollapse()});
            Map<String, Object> map = new HashMap<>(16);
            this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getTargetKey()});
            map.put("receiver_list", pageParamEntity.getAppfileInfoMapList());
            map.put("isTempChange", isTempChange);
            this.showCfgMsgIncontainer(pageParamEntity.getTargetFlex(), map, pageParamEntity);
        } else {
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod(), pageParamEntity.getFlexCollapse());
            pageParamEntity.setFlodFlag(Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, new String[]{pageParamEntity.getTargetKey()});
        }

    }

    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        // The target panel key is also passed to every child page as a custom parameter.
        map.put("targetKey", targetKey);
        this.setMsgChannelsPanel(pageParamEntity, map);
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Choosing an offer template replaces the letter editor's content with the template's
        // email content.
        if (key.equals("offertemplate")) {
            DynamicObject offerTemplate = this.getModel().getDataEntity().getDynamicObject(key);
            if (offerTemplate != null) {
                DynamicObject defalutTempDy = IOfferTemplateDomainService.getInstance().load(offerTemplate.getLong("id"));
                RichTextEditor emailRichText = this.getView().getControl("emailoffertext");
                String emailRichTextString = defalutTempDy.getString("emailtempcontext_tag");
                emailRichText.setText(emailRichTextString);
            }
        }
        // Choosing a message template copies the template's channels into the matching channel
        // field. It then rebuilds that panel with isTempChange set and no event, so every channel
        // page is recreated rather than diffed.
        if (key.contains("msgtemplate")) {
            DynamicObject msgTemplate = this.getModel().getDataEntity().getDynamicObject(key);
            if (msgTemplate != null) {
                String channelPrefix = key.replace("msgtemplate", "");
                // The channel value is set inside beginInit and endInit, so it is not processed as
                // a user edit. The rebuild is triggered explicitly below instead of through
                // propertyChanged.
                this.getModel().beginInit();
                this.getModel().setValue(channelPrefix + "msgchannel", msgTemplate.getDynamicObjectCollection("msgchannel"));
                this.getModel().endInit();
                this.getView().updateView(channelPrefix + "msgchannel");
                this.switchStatusByRole(TEMP_NOTICE_MAP.get(key), this.getModel().getDataEntity().getBoolean(TEMP_NOTICE_MAP.get(key)), key, true, null);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the Yes button acts. Any other answer leaves the cancelled operation undone.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // The failed-offer prompt always carries the custom value "true". The stored operation
            // is then rerun with isOfferNoPass, which skips only the failed-offer check while the
            // other checks run again. Any other value reruns it with executeOp and skips all
            // checks.
            if (HRStringUtils.equals("newNoticeNoPassConfirm", messageBoxClosedEvent.getCallBackId())) {
                String returnData = messageBoxClosedEvent.getCustomVaule();
                if (Boolean.TRUE.toString().equals(returnData)) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("isOfferNoPass", Boolean.TRUE.toString());
                    this.getView().invokeOperation(this.getPageCache().get("opkey"), option);
                } else {
                    this.executeOp();
                }
            }
            // After confirming a resend, an empty letter or an invalidation, the stored operation
            // is rerun with all checks skipped.
            if (StringUtil.anyMatchStr(messageBoxClosedEvent.getCallBackId(), new String[]{"sendnoticeConfirm", OFFERLETTER_CONFIRM})) {
                this.executeOp();
            }
            if ("invalidnoticeConfirm".equals(messageBoxClosedEvent.getCallBackId())) {
                this.executeOp();
            }
        }
    }

    private void executeOp() {
        // Sets the page-cache entry named after the stored operation, for example "submit" set to
        // "true". This makes beforeDoOperation skip its checks during this invoke. The entry is
        // removed right after, so the next attempt is checked again.
        this.getPageCache().put(this.getPageCache().get("opkey"), "true");
        this.getView().invokeOperation(this.getPageCache().get("opkey"));
        this.getPageCache().remove(this.getPageCache().get("opkey"));
    }
}
