/*
 * Gson model that extends ResponseData and adds one integer read from the "service" key, which
 * defaults to 0 when the key is absent.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class CallServiceDataResponse extends ResponseData {
    @SerializedName("service")
    private int service;

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }
}
