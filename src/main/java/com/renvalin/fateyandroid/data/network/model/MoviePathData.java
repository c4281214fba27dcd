/*
 * Holds two stream locations for one movie, keyed in the JSON by the media types
 * "application/x-mpegURL" (an HLS playlist) and "video/mp4". Either one is null when its key is
 * missing, so callers must check each.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class MoviePathData extends ResponseData{
    @SerializedName("application/x-mpegURL")
    private String mpegUrl;

    @SerializedName("video/mp4")
    private String mp4Url;

    public MoviePathData(String mpegUrl, String mp4Url) {
        this.mpegUrl = mpegUrl;
        this.mp4Url = mp4Url;
    }

    public String getMpegUrl() {
        return mpegUrl;
    }

    public void setMpegUrl(String mpegUrl) {
        this.mpegUrl = mpegUrl;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }
}
