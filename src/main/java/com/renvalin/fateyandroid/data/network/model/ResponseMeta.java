/*
 * Status block of a response: a code and message, an item count and three unread counters, filled
 * by Gson from the keys shown. The code and count are boxed and stay null when absent. The unread
 * counters are primitives, so a missing key reads as 0.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class ResponseMeta {
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String errorMessage;
    @SerializedName("count")
    private Integer count;

    /**
     * The unread counters are plain ints, so "no key" and "zero unread" look the same to callers.
     */
    @SerializedName("unread_favorite")
    private int unreadFavorite;
    @SerializedName("unread_messages")
    private int unreadMessage;
    @SerializedName("unread_sent")
    private int unreadSent;

    public ResponseMeta() {

    }

    public Integer getCode() {
        return code;
    }

    /**
     * Writes the same field as setCode. This version takes an Integer, so it can also set the code
     * back to null.
     */
    public void setErrorCode(Integer code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Takes a primitive int that is auto-boxed into the same field as setErrorCode. It can never
     * set the code to null.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public int getUnreadSent() {
        return unreadSent;
    }

    public void setUnreadSent(int unreadSent) {
        this.unreadSent = unreadSent;
    }

    public int getUnreadFavorite() {
        return unreadFavorite;
    }

    public void setUnreadFavorite(int unreadFavorite) {
        this.unreadFavorite = unreadFavorite;
    }
}
