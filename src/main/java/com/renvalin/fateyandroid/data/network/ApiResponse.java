package com.renvalin.fateyandroid.data.network;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ResponseMeta;

/**
 * A response whose "data" is one object. Gson fills "meta" and "data"; ApiManager.callRequest
 * reads the meta code before handing the body to the callback.
 */
public class ApiResponse<T extends ResponseData> {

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
