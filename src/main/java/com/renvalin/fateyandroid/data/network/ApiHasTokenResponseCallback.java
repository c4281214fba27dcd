package com.renvalin.fateyandroid.data.network;

/**
 * A callback that can repeat its request. When the server rejects the access token (meta code
 * 999), ApiManager logs in again with the stored credentials and then calls onAccessTokenInvalid
 * instead of reporting an error.
 */
public abstract class ApiHasTokenResponseCallback<T> implements ApiResponseCallback<T> {

    public abstract void onAccessTokenInvalid();
}
