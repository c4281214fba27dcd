package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The member a call review is about ("reviewer" block of a review).
 */
public class Reviewee {

    @SerializedName("uid")
    private Long uid;

    @SerializedName("handle")
    private String handle;

    @SerializedName("picname")
    private String picName;

    public Long getUid() {
        return uid;
    }

    public String getHandle() {
        return handle;
    }

    public String getPicName() {
        return picName;
    }
}
