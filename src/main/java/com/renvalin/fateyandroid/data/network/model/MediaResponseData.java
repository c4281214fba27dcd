/*
 * Wraps the single "attachid" value of a response, kept protected so subclasses can read it
 * directly without the getter.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class MediaResponseData extends ResponseData {
    @SerializedName("attachid")
    protected String attachId;

    public MediaResponseData(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }
}
