package com.quaralia.app.v820.basemessage.bean;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One entry of the message list, as kept in the Frame_Message table. emsgType 0 is a pushed
 * message, 1 an IM conversation.
 */
public class BaseMessageBean implements Serializable {

    private String msgId = "";
    private int emsgType;
    private boolean top;
    private boolean blocked;
    private String imType = "";
    private String msgType = "";
    private String msgTitle = "";
    private String msgContent = "";
    private String msgDateTime = "";
    private String msgDateTimeAfterParsed = "";
    private String iconUrl = "";
    private String tips = "";
    private String status = "";
    private String fromUsername = "";
    private String moduleguid = "";
    private String typeId = "";
    private String typeName = "";
    private String updateMode = "";

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getEmsgType() {
        return emsgType;
    }

    public void setEmsgType(int emsgType) {
        this.emsgType = emsgType;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgDateTime() {
        return msgDateTime;
    }

    public void setMsgDateTime(String msgDateTime) {
        this.msgDateTime = msgDateTime;
    }

    public String getMsgDateTimeAfterParsed() {
        return msgDateTimeAfterParsed;
    }

    public void setMsgDateTimeAfterParsed(String msgDateTimeAfterParsed) {
        this.msgDateTimeAfterParsed = msgDateTimeAfterParsed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public String getModuleguid() {
        return moduleguid;
    }

    public void setModuleguid(String moduleguid) {
        this.moduleguid = moduleguid;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }

    /**
     * The row for Frame_Message; the message id is the row id, so a message replaces its old row.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("RowId", msgId);
        values.put("msgId", msgId);
        values.put("emsgtype", String.valueOf(emsgType));
        values.put("isTop", top ? "1" : "0");
        values.put("isBlocked", blocked ? "1" : "0");
        values.put("imtype", imType);
        values.put("msgType", msgType);
        values.put("msgTitle", msgTitle);
        values.put("msgContent", msgContent);
        values.put("msgDateTime", msgDateTime);
        values.put("msgDateTimeAfterParsed", msgDateTimeAfterParsed);
        values.put("iconUrl", iconUrl);
        values.put("tips", tips);
        values.put("status", status);
        values.put("fromusername", fromUsername);
        values.put("moduleguid", moduleguid);
        values.put("typeid", typeId);
        values.put("typename", typeName);
        values.put("updatemode", updateMode);
        return values;
    }
}
