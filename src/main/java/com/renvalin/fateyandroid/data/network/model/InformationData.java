/*
 * Holds one notice as Gson reads it from the server: title, body text, picture name and
 * last-modified time, all read-only after parsing.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notice. It travels to InformationDetailActivity as a Serializable extra. modifyDate is in
 * seconds.
 */
public class InformationData extends ResponseData implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("picname")
    private String picName;

    /**
     * A boxed Long, so a notice whose JSON has no modifydate yields null rather than 0.
     */
    @SerializedName("modifydate")
    private Long modifyDate;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getPicName() {
        return picName;
    }

    public Long getModifyDate() {
        return modifyDate;
    }
}
