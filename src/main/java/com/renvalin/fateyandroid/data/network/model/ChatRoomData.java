/*
 * Holds one chat room summary from the server, mapped by Gson, and lets it move between Android
 * components as a Parcelable. Fields are boxed so that missing JSON values stay null, and
 * writeValue carries that null through the parcel. The parcel stores values without names, so
 * writeToParcel and the Parcel constructor must list the fields in the same order. Android
 * rebuilds instances through CREATOR.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/***
 * Data lấy chatroom
 */
public class ChatRoomData extends ResponseData implements Parcelable {
    @SerializedName("uid")
    private Long uid;

    @SerializedName("gender")
    private String gender;

    @SerializedName("read_reply")
    private Integer readReply;

    @SerializedName("message")
    private String message;

    @SerializedName("pinned")
    private Integer pin;

    @SerializedName("pkind")
    private Integer pKind;

    @SerializedName("senddate")
    private Long sendDate;

    @SerializedName("read_reply_num")
    private Integer readReplyNum;

    @SerializedName("profile")
    private MemberData profile;

    public ChatRoomData() {
    }

    /**
     * pin is not a parameter, so it stays null until setPin or writeToParcel sets it.
     */
    public ChatRoomData(Long uid, String gender, Integer readReply, String message, Integer pKind, Long sendDate, Integer readReplyNum, MemberData profile) {
        this.uid = uid;
        this.gender = gender;
        this.readReply = readReply;
        this.message = message;
        this.pKind = pKind;
        this.sendDate = sendDate;
        this.readReplyNum = readReplyNum;
        this.profile = profile;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getReadReply() {
        return readReply;
    }

    public void setReadReply(Integer readReply) {
        this.readReply = readReply;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getpKind() {
        return pKind;
    }

    public void setpKind(Integer pKind) {
        this.pKind = pKind;
    }

    public Long getSendDate() {
        return sendDate;
    }

    public void setSendDate(Long sendDate) {
        this.sendDate = sendDate;
    }

    public Integer getReadReplyNum() {
        return readReplyNum;
    }

    public void setReadReplyNum(Integer readReplyNum) {
        this.readReplyNum = readReplyNum;
    }

    public MemberData getProfile() {
        return profile;
    }

    public void setProfile(MemberData profile) {
        this.profile = profile;
    }

    public Integer getPin() {
        return pin;
    }

    public void setPin(Integer pinResponse) {
        this.pin = pinResponse;
    }

    /**
     * True only when pin equals 1; 0 or any other value gives false.
     */
    public boolean isPin() {
        return pin == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Replaces a null pin with 0 before writing, which also changes this object, so the
        // original and the rebuilt copy both report 0 instead of null.
        if (pin == null) pin = 0;
        // Write order is uid, gender, readReply, message, pKind, sendDate, readReplyNum, pin,
        // profile, and the Parcel constructor reads in exactly this order.
        parcel.writeValue(uid);
        parcel.writeString(gender);
        parcel.writeValue(readReply);
        parcel.writeString(message);
        parcel.writeValue(pKind);
        parcel.writeValue(sendDate);
        parcel.writeValue(readReplyNum);
        parcel.writeValue(pin);
        // profile goes in as a nested Parcelable tagged with its class name, so MemberData's own
        // CREATOR rebuilds it on the reading side.
        parcel.writeParcelable(profile, i);
    }

    public static final Creator<ChatRoomData> CREATOR = new Creator<ChatRoomData>() {
        @Override
        public ChatRoomData createFromParcel(Parcel in) {
            return new ChatRoomData(in);
        }

        @Override
        public ChatRoomData[] newArray(int size) {
            return new ChatRoomData[size];
        }
    };

    /**
     * Reads values back in write order; moving any line would hand a value to the wrong field or
     * fail its cast.
     */
    protected ChatRoomData(Parcel parcel) {
        uid = (Long) parcel.readValue(Long.class.getClassLoader());
        gender = parcel.readString();
        readReply = (Integer) parcel.readValue(Integer.class.getClassLoader());
        message = parcel.readString();
        pKind = (Integer) parcel.readValue(Integer.class.getClassLoader());
        sendDate = (Long) parcel.readValue(Long.class.getClassLoader());
        readReplyNum = (Integer) parcel.readValue(Long.class.getClassLoader());
        pin = (Integer) parcel.readValue(Integer.class.getClassLoader());
        profile = parcel.readParcelable(MemberData.class.getClassLoader());
    }
}
