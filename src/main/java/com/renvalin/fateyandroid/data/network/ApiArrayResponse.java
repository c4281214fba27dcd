package com.renvalin.fateyandroid.data.network;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ResponseMeta;

import java.util.List;

/**
 * A response whose "data" is a JSON array of objects. ResponseMeta.getCount() carries the total
 * for paging.
 */
public class ApiArrayResponse<T extends ResponseData> {

    @SerializedName("meta")
    private ResponseMeta meta;

    @SerializedName("data")
    private List<T> data;

    public ResponseMeta getResponseMeta() {
        return meta;
    }

    public List<T> getData() {
        return data;
    }
}
