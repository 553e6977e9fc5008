/*
 * Plain mutable holder passed between notice-page code, where every field has a getter and setter
 * with no checks, so a null stays null. InterviewGnerateMailEntity.create fills targetFlex,
 * flexUnflod, flexCollapse and targetKey from a group prefix, and every other field stays null
 * until a caller sets it. The two instances it builds are static, so a value set on one of them is
 * seen by every later reader of that constant.
 */
package kd.tsc.tsrsc.common.constants.offernotice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 通知页面参数
 * The panel keys of one notice group (candidate or check-in) and, per call, its switch, channels,
 * changed values and receivers.
 */
public class InterviewPageParamEntity {
    private DynamicObjectCollection channels;
    /**
     * Panel key that the group's channel pages go in, e.g. msgrecpflex for the candidate group and
     * msginteflex for the check-in group.
     */
    private String targetFlex;
    private String key;
    /**
     * Loose Object values, so callers must cast them to the type of the field they came from.
     */
    private Object newvalue;
    private Object oldValue;
    /**
     * Boxed Boolean, null until set, and unboxing it in a condition while null throws
     * NullPointerException.
     */
    private Boolean noticeFalge;
    private List<Map<String, String>> appfileInfoMapList;
    /**
     * Collapse toggle key, the group prefix plus flexupspan, e.g. recpflexupspan.
     */
    private String flexCollapse;
    /**
     * Expand toggle key, the group prefix plus flexanspan, e.g. inteflexanspan for the check-in
     * group.
     */
    private String flexUnflod;
    /**
     * Content panel key, flexmsg plus the group prefix, e.g. flexmsgrecp.
     */
    private String targetKey;
    /**
     * Boxed like noticeFalge, so it must be set or null-checked before it is unboxed.
     */
    private Boolean flodFlag;
    private String currentEmail;
    private String msgPageId;
    private String currentSms;
    private String currentEmailTitle;
    /**
     * Boxed Long, null rather than 0 when unset, so comparisons should use equals.
     */
    private Long msgReceiverTypeId;
    private String noticeName;

    public DynamicObjectCollection getChannels() {
        return channels;
    }

    public void setChannels(DynamicObjectCollection channels) {
        this.channels = channels;
    }

    public String getTargetFlex() {
        return targetFlex;
    }

    public void setTargetFlex(String targetFlex) {
        this.targetFlex = targetFlex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getNewvalue() {
        return newvalue;
    }

    public void setNewvalue(Object newvalue) {
        this.newvalue = newvalue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public Boolean getNoticeFalge() {
        return noticeFalge;
    }

    public void setNoticeFalge(Boolean noticeFalge) {
        this.noticeFalge = noticeFalge;
    }

    public List<Map<String, String>> getAppfileInfoMapList() {
        return appfileInfoMapList;
    }

    public void setAppfileInfoMapList(List<Map<String, String>> appfileInfoMapList) {
        this.appfileInfoMapList = appfileInfoMapList;
    }

    public String getFlexCollapse() {
        return flexCollapse;
    }

    public void setFlexCollapse(String flexCollapse) {
        this.flexCollapse = flexCollapse;
    }

    public String getFlexUnflod() {
        return flexUnflod;
    }

    public void setFlexUnflod(String flexUnflod) {
        this.flexUnflod = flexUnflod;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public Boolean getFlodFlag() {
        return flodFlag;
    }

    public void setFlodFlag(Boolean flodFlag) {
        this.flodFlag = flodFlag;
    }

    public String getCurrentEmail() {
        return currentEmail;
    }

    public void setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
    }

    public String getMsgPageId() {
        return msgPageId;
    }

    public void setMsgPageId(String msgPageId) {
        this.msgPageId = msgPageId;
    }

    public String getCurrentSms() {
        return currentSms;
    }

    public void setCurrentSms(String currentSms) {
        this.currentSms = currentSms;
    }

    public String getCurrentEmailTitle() {
        return currentEmailTitle;
    }

    public void setCurrentEmailTitle(String currentEmailTitle) {
        this.currentEmailTitle = currentEmailTitle;
    }

    public Long getMsgReceiverTypeId() {
        return msgReceiverTypeId;
    }

    public void setMsgReceiverTypeId(Long msgReceiverTypeId) {
        this.msgReceiverTypeId = msgReceiverTypeId;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }
}
