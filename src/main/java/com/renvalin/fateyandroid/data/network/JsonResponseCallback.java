/*
 * Callback for a JSON request: success receives the parsed object, and failure arrives either as
 * an error code with a message or as a Throwable.
 */
package com.renvalin.fateyandroid.data.network;

import org.json.JSONObject;

public interface JsonResponseCallback {
    void onError(int errorCode, String errorMessage);

    void onSuccess(JSONObject jsonObject);

    void onError(Throwable throwable);
}
