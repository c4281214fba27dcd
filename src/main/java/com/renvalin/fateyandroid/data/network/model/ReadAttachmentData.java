/*
 * Attachment details for a message: a picture name, a thumbnail, a kind code and a send time. Gson
 * parses them, and they travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor share one fixed field order, and CREATOR rebuilds the object from it.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReadAttachmentData extends ResponseData implements Parcelable {
    @SerializedName("picname")
    private String picName;
    /**
     * Gson matches the JSON key exactly as spelled, "thumnail", not the field name. Changing that
     * string would leave this field unfilled.
     */
    @SerializedName("thumnail")
    private String thumbnail;
    /**
     * This is a primitive int, so a missing "mes_kind" key leaves 0, and an absent value cannot be
     * told apart from an explicit 0.
     */
    @SerializedName("mes_kind")
    private int mesKind;
    /**
     * This is a primitive long, so a missing "senddate" reads as 0.
     */
    @SerializedName("senddate")
    private long sendDate;

    public ReadAttachmentData() {
    }

    public ReadAttachmentData(String picName, String thumbnail, int mesKind, long sendDate) {
        this.picName = picName;
        this.thumbnail = thumbnail;
        this.mesKind = mesKind;
        this.sendDate = sendDate;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getMesKind() {
        return mesKind;
    }

    public void setMesKind(int mesKind) {
        this.mesKind = mesKind;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picName);
        dest.writeString(this.thumbnail);
        // writeInt and writeLong carry no null marker. No marker is needed here, because both
        // fields are primitives.
        dest.writeInt(this.mesKind);
        dest.writeLong(this.sendDate);
    }

    /**
     * Reads in the order written: picName, thumbnail, mesKind, sendDate. Swapping two reads makes
     * the later values come back from the wrong slot.
     */
    protected ReadAttachmentData(Parcel in) {
        this.picName = in.readString();
        this.thumbnail = in.readString();
        this.mesKind = in.readInt();
        this.sendDate = in.readLong();
    }

    /**
     * Android looks up this static field by name to recreate the object, or an array of it, from a
     * Parcel.
     */
    public static final Parcelable.Creator<ReadAttachmentData> CREATOR = new Parcelable.Creator<ReadAttachmentData>() {
        @Override
        public ReadAttachmentData createFromParcel(Parcel source) {
            return new ReadAttachmentData(source);
        }

        @Override
        public ReadAttachmentData[] newArray(int size) {
            return new ReadAttachmentData[size];
        }
    };
}
