package com.renvalin.fateyandroid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class DeviceUtil {

    /**
     * show soft key board
     *
     * @param context
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager im =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * show soft key board
     *
     * @param context
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager im =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(im != null) {
            // This toggles the keyboard, so calling it while the keyboard is open closes it.
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * hide the keyboard after EditText commit
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if(activity.getCurrentFocus() == null) return;
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * check if network is connected
     *
     * @param context
     * @return true, if connected
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing service yields false instead of throwing.
        if (context == null) return false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // Both checks must hold, so an active network that is still connecting counts as not
            // connected.
            if (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        // Only the active network is checked. The result is false when no network is active or
        // when it is not Wi-Fi.
        return (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isAppVisible() {
        // True while the process lifecycle is at least STARTED, that is, while some activity of
        // the app is visible.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Check required permission are granted.
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // Returns false at the first denied permission. An empty list yields true.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkArrayPermission(Context context, String[] permissions) {
        // A null array throws here; an empty one yields true.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Device name sent to the server, e.g. "Google Pixel 7": the manufacturer is left out when
     * the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * action open the Wireless & networks
     */
    public static void openWirelessSetting(Activity activity) {
        Intent intent = new Intent("/");
        // An explicit settings component is named. If the device has no such activity, nothing
        // is opened.
        ComponentName cm = new ComponentName("com.android.settings",
                "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        // The result comes back to onActivityResult with request code 0.
        try {
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // The settings app has no such component on this device.
        }
    }


}
