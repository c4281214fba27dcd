package com.renvalin.fateyandroid.data.network;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseMeta;

import java.util.AbstractMap;

/**
 * A response whose "data" is read as an untyped map. With a LinkedHashMap the keys keep the order
 * the JSON lists them in, and Gson gives every number as a Double.
 */
public class ApiMapResponse<T extends AbstractMap> {

    @SerializedName("meta")
    private ResponseMeta meta;

    @SerializedName("data")
    private T data;

    public ResponseMeta getResponseMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }
}
