/*
 * Models one chat message, either parsed by Gson from server JSON or built locally. The
 * GirlChatData constructor converts a received record, marks it INCOMING and picks an attachment
 * from the message kind. The other constructors fill only some fields and leave the rest at Java
 * defaults. The two local flags, send state and point shortage, start false whichever constructor
 * is used.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.custom.model.SystemChatMessage;

public class ChatMessageData extends ResponseData {
    @SerializedName("message_id")
    private String messageId;

    @SerializedName("mes_kind")
    private int mesKind;

    @SerializedName("message")
    private String message;

    @SerializedName("pkind")
    private int pKind;

    @SerializedName("senddate")
    private long sendDate;

    @SerializedName("attachment")
    private AttachmentData attachment;

    /**
     * No SerializedName here, so Gson uses the field name itself as the key; every constructor
     * leaves it false.
     */
    private boolean isShortOfPoint;

    private boolean isSending;

    @SerializedName("system")
    private SystemChatMessage systemChatMessage;

    @SerializedName("is_system")
    private int isSystem;

    @SerializedName("sys_type")
    private int sysType;

    @SerializedName("room_sid")
    private String room_sid;

    /**
     * Not annotated, so Gson maps it under the key uid; of the constructors, only the GirlChatData
     * one fills it.
     */
    private long uid;

    /**
     * Passed into AttachmentData for kind 201 in the GirlChatData constructor, while kind 301 gets
     * VIDEO_POINT instead.
     */
    public final int IMAGE_POINT = 50;

    public final int VIDEO_POINT = 100;

    /**
     * pKind values used in this class: TIME_BUBBLE is -1, OUTGOING is 3, INCOMING is 4, and the
     * pKind-only constructor can build an entry holding just one of them.
     */
    public static final int TIME_BUBBLE = -1;

    public static final int OUTGOING = 3;

    public static final int INCOMING = 4;

    public ChatMessageData() {
    }

    /**
     * Copies the record field by field and always sets pKind to INCOMING; systemChatMessage stays
     * null, so getSystemChatMessage hands back a fresh empty one.
     */
    public ChatMessageData(GirlChatData data) {
        this.messageId = data.getMesId();
        this.mesKind = data.getMesKind();
        this.message = data.getBody();
        this.sysType = data.getSysType();
        this.isSystem = data.getIsSystem();
        this.room_sid = data.getRoom_sid();
        this.uid = data.getUid();
        this.pKind = INCOMING;
        this.sendDate = data.getSendTimeStamp();
        // Kind 1 gets no attachment, 201 gets the thumbnail with IMAGE_POINT (50), and 301 gets it
        // with VIDEO_POINT (100); any other kind leaves attachment at its default null.
        if (data.getMesKind() == 1) {
            this.attachment = null;
        } else if (data.getMesKind() == 201) {
            this.attachment = new AttachmentData(data.getThumbnail(), IMAGE_POINT);
        } else if (data.getMesKind() == 301) {
            this.attachment = new AttachmentData(data.getThumbnail(), VIDEO_POINT);
        }
        this.isShortOfPoint = false;
        this.isSending = false;
    }

    /**
     * isSystem, sysType, room_sid and uid are not set here and keep their defaults of 0, 0, null
     * and 0.
     */
    public ChatMessageData(String messageId, int mesKind, String message, int pKind,
                           long sendDate, AttachmentData attachment, SystemChatMessage systemChatMessage) {
        this.messageId = messageId;
        this.mesKind = mesKind;
        this.message = message;
        this.pKind = pKind;
        this.sendDate = sendDate;
        this.attachment = attachment;
        this.isShortOfPoint = false;
        this.isSending = false;
        this.systemChatMessage = systemChatMessage;
    }

    /**
     * Text-only form: mesKind stays 0 and attachment stays null.
     */
    public ChatMessageData(String messageId, String message, int pKind, long sendDate) {
        this.messageId = messageId;
        this.message = message;
        this.pKind = pKind;
        this.sendDate = sendDate;
        this.isShortOfPoint = false;
        this.isSending = false;
    }

    /**
     * Sets only pKind and leaves every other field at its default; for example, new
     * ChatMessageData(TIME_BUBBLE) has a null id and text and a sendDate of 0.
     */
    public ChatMessageData(int pKind) {
        this.pKind = pKind;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMesKind() {
        return mesKind;
    }

    public void setMesKind(int mesKind) {
        this.mesKind = mesKind;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getpKind() {
        return pKind;
    }

    public void setpKind(int pKind) {
        this.pKind = pKind;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public AttachmentData getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentData attachment) {
        this.attachment = attachment;
    }

    public boolean isShortOfPoint() {
        return isShortOfPoint;
    }

    public void setShortOfPoint(boolean shortOfPoint) {
        isShortOfPoint = shortOfPoint;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    /**
     * Never returns null: with no system message set it returns a new empty SystemChatMessage,
     * which is not stored, so changes made to it are lost unless passed to setSystemChatMessage.
     */
    public SystemChatMessage getSystemChatMessage() {
        return systemChatMessage == null ? new SystemChatMessage() : systemChatMessage;
    }

    public void setSystemChatMessage(SystemChatMessage systemChatMessage) {
        this.systemChatMessage = systemChatMessage;
    }

    public int getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(int isSystem) {
        this.isSystem = isSystem;
    }

    public int getSysType() {
        return sysType;
    }

    public void setSysType(int sysType) {
        this.sysType = sysType;
    }

    public String getRoom_sid() {
        return room_sid;
    }

    public void setRoom_sid(String room_sid) {
        this.room_sid = room_sid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
