/*
 * Gson model for a call-setup reply: an access token, a "connectable" value and a review status,
 * both held as strings, plus a document name. The JSON keys are camel case or snake case as
 * written in each annotation, and Gson matches them exactly.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class TwilioCallDataResponse extends ResponseData{

    @SerializedName("accessToken")
    private String accessToken;
    /**
     * Kept as text, so callers have to compare strings rather than test a boolean.
     */
    @SerializedName("connectable")
    private String connectable;
    /**
     * The field keeps the underscore from its JSON key, and so do its getter and setter.
     */
    @SerializedName("review_status")
    private String review_status;

    @SerializedName("documentName")
    private String documentName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getConnectable() {
        return connectable;
    }

    public void setConnectable(String connectable) {
        this.connectable = connectable;
    }

    public String getReview_status() {
        return review_status;
    }

    public void setReview_status(String review_status) {
        this.review_status = review_status;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}
