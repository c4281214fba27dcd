/*
 * Gson model for a single seconds count; a missing key leaves the primitive at its default of 0.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

public class CallsDuration extends ResponseData {
    @SerializedName("seconds")
    private int seconds;

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
