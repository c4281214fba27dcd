/*
 * Six string fields keyed jpg, jpg4, gif, sprite, sample_mp4 and sample_hls, parsed by Gson and
 * passed between Android components as a Parcelable. Unlike the other models here, it does not
 * extend ResponseData. writeToParcel and the Parcel constructor must list the six strings in the
 * same order, and CREATOR turns that stream back into an object.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ThumbnailsData implements Parcelable{
    @SerializedName("jpg")
    private String jpg;
    @SerializedName("jpg4")
    private String jpg4;
    @SerializedName("gif")
    private String gif;
    @SerializedName("sprite")
    private String sprite;
    /**
     * Gson matches the key string "sample_mp4", not the camel-case field name. The same holds for
     * "sample_hls" below.
     */
    @SerializedName("sample_mp4")
    private String sampleMp4;
    @SerializedName("sample_hls")
    private String sampleHls;

    public ThumbnailsData(){}

    public ThumbnailsData(String jpg, String jpg4, String gif, String sprite, String sampleMp4, String sampleHls) {
        this.jpg = jpg;
        this.jpg4 = jpg4;
        this.gif = gif;
        this.sprite = sprite;
        this.sampleMp4 = sampleMp4;
        this.sampleHls = sampleHls;
    }

    public String getJpg() {
        return jpg;
    }

    public void setJpg(String jpg) {
        this.jpg = jpg;
    }

    public String getJpg4() {
        return jpg4;
    }

    public void setJpg4(String jpg4) {
        this.jpg4 = jpg4;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getSprite() {
        return sprite;
    }

    public void setSprite(String sprite) {
        this.sprite = sprite;
    }

    public String getSampleMp4() {
        return sampleMp4;
    }

    public void setSampleMp4(String sampleMp4) {
        this.sampleMp4 = sampleMp4;
    }

    public String getSampleHls() {
        return sampleHls;
    }

    public void setSampleHls(String sampleHls) {
        this.sampleHls = sampleHls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six fields go out through writeString, which also carries null. A field missing from
        // the JSON is therefore still null after a round trip.
        dest.writeString(this.jpg);
        dest.writeString(this.jpg4);
        dest.writeString(this.gif);
        dest.writeString(this.sprite);
        dest.writeString(this.sampleMp4);
        dest.writeString(this.sampleHls);
    }

    /**
     * Reads jpg, jpg4, gif, sprite, sampleMp4, sampleHls in that order. Every field is a String,
     * so a reordering here would not throw. It would silently swap values; for example, gif would
     * come back holding the sprite value.
     */
    protected ThumbnailsData(Parcel in) {
        this.jpg = in.readString();
        this.jpg4 = in.readString();
        this.gif = in.readString();
        this.sprite = in.readString();
        this.sampleMp4 = in.readString();
        this.sampleHls = in.readString();
    }

    /**
     * Android uses this static field by name to recreate ThumbnailsData objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ThumbnailsData> CREATOR = new Parcelable.Creator<ThumbnailsData>() {
        @Override
        public ThumbnailsData createFromParcel(Parcel source) {
            return new ThumbnailsData(source);
        }

        @Override
        public ThumbnailsData[] newArray(int size) {
            return new ThumbnailsData[size];
        }
    };
}
