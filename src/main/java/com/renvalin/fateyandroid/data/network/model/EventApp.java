package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The running in-app event. A null id means there is none. The link may hold the placeholder
 * "##token##", which DialogEventApp replaces with the access token.
 */
public class EventApp extends ResponseData {

    @SerializedName("id")
    private String id;

    @SerializedName("link")
    private String link;

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }
}
