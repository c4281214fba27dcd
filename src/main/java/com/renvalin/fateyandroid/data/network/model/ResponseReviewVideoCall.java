package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Review state of the last call with a female: 0 or 1 means a review can still be written.
 */
public class ResponseReviewVideoCall extends ResponseData {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
