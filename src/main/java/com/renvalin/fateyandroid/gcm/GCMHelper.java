/*
 * Entry point for push registration: register checks that Google Play Services is usable on the
 * device and, only if so, starts GCMAndGService to do the work off the caller; otherwise it logs
 * an error and does nothing further.
 */
package com.renvalin.fateyandroid.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvalin.fateyandroid.utils.RLog;

public class GCMHelper {
    /**
     * Check Google Play service
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as missing, outdated or disabled services, counts as
        // unavailable.
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Register
     */
    public static void register(Context context) {
        if (checkPlayServices(context)) {
            registerInBackground(context);
        } else {
            RLog.e("No valid Google Play Services APK found.");
        }
    }

    /**
     * Register key in background
     */
    private static void registerInBackground(Context context) {
        Intent intent = new Intent(context, GCMAndGService.class);
        context.startService(intent);
    }
}
