/*
 * Stand-in for com.twilio.sync.internal.HandlerUtil of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. Gives the handler listener callbacks are posted to: the calling
 * thread's looper, or the main looper on a thread without one.
 */
package com.twilio.sync.internal;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private HandlerUtil() {
    }

    public static Handler setupListenerHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
