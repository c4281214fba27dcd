package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The picture or video of a chat message. The JSON key of the thumbnail is spelled "thumnail".
 * duration is a string of whole seconds and is null for pictures.
 */
public class AttachmentData {

    @SerializedName("thumnail")
    private String thumbnail;

    @SerializedName("point")
    private int point;

    @SerializedName("duration")
    private String duration;

    public AttachmentData() {
    }

    public AttachmentData(String thumbnail, int point) {
        this.thumbnail = thumbnail;
        this.point = point;
    }

    public AttachmentData(String thumbnail, int point, String duration) {
        this.thumbnail = thumbnail;
        this.point = point;
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getPoint() {
        return point;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
