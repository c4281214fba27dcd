/*
 * Gson model for one message: the sender's id, the text and an index number. fromUID and msgIndex
 * are primitives, so they read as 0 when their keys are missing, while message stays null.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class CallingMessageData extends ResponseData {
    @SerializedName("fromUID")
    private long fromUID;
    @SerializedName("message")
    private String message;
    @SerializedName("msgIndex")
    private int msgIndex;

    public long getFromUID() {
        return fromUID;
    }

    public void setFromUID(long fromUID) {
        this.fromUID = fromUID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsgIndex() {
        return msgIndex;
    }

    public void setMsgIndex(int msgIndex) {
        this.msgIndex = msgIndex;
    }


}
