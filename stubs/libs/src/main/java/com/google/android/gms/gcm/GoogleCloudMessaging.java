/*
 * Stand-in for GoogleCloudMessaging (play-services-gcm, com.google.android.gms.gcm), written from the app's
 * calls: the app only gets the instance for its application context.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }
}
