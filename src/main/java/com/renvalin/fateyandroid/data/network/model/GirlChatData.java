/*
 * Holds one chat message as Gson fills it from a JSON object: each field takes the value of the
 * key named in its @SerializedName annotation. Java field names can therefore change freely, but
 * the annotation strings must match the server's keys exactly, and a mismatched key is not
 * reported as an error; the field just keeps its default. Keys missing from the JSON leave int and
 * long fields at 0 and String fields at null. The class adds no checks or logic beyond plain
 * getters and setters.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class GirlChatData {
    @SerializedName("body")
    private String body;

    /**
     * Primitive int, so an absent "mes_kind" key reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("mes_kind")
    private int mesKind;

    @SerializedName("uid")
    private long uid;

    @SerializedName("sendtime")
    private String sendTime;

    /**
     * Stored alongside the string from "sendtime"; the class never converts one into the other, so
     * setting one leaves the other unchanged.
     */
    @SerializedName("sendtimestamp")
    private long sendTimeStamp;

    @SerializedName("thumnai")
    private String thumbnail;

    @SerializedName("mesid")
    private String mesId;

    @SerializedName("handle")
    private String handle;

    @SerializedName("is_system")
    private int isSystem;

    @SerializedName("sys_type")
    private int sysType;

    @SerializedName("room_sid")
    private String room_sid;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMesKind() {
        return mesKind;
    }

    public void setMesKind(int mesKind) {
        this.mesKind = mesKind;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTimeStamp() {
        return sendTimeStamp;
    }

    public void setSendTimeStamp(long sendTimeStamp) {
        this.sendTimeStamp = sendTimeStamp;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMesId() {
        return mesId;
    }

    public void setMesId(String mesId) {
        this.mesId = mesId;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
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
}
