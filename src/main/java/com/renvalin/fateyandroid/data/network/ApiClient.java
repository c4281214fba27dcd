package com.renvalin.fateyandroid.data.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvalin.fateyandroid.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. The base URLs are the string resources api_base_url and
 * firebase_base_url (res/values/settings.xml); each must end with "/". Both clients are built once
 * per process. Callbacks run on the main thread, as the screens expect.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static Retrofit firebaseRetrofit;

    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = build(context.getString(R.string.api_base_url));
        }
        return retrofit;
    }

    /**
     * The client for the realtime-database REST paths ("fatey/{uid}.json").
     */
    public static synchronized Retrofit getFirebaseClient(Context context) {
        if (firebaseRetrofit == null) {
            firebaseRetrofit = build(context.getString(R.string.firebase_base_url));
        }
        return firebaseRetrofit;
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
