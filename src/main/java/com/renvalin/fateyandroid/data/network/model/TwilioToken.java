package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Twilio access token the server issues for registering this device for incoming calls.
 */
public class TwilioToken extends ResponseData {

    @SerializedName("accessToken")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
