package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Point-back state of the account. Status 1 means a point back is waiting to be shown.
 */
public class PointBack extends ResponseData {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
