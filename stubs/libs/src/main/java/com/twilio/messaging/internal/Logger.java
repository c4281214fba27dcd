/*
 * Stand-in for com.twilio.messaging.internal.Logger of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. A logger per class over android.util.Log, with one level for
 * all loggers (android.util.Log priorities: a message is written when its priority is at least the level).
 */
package com.twilio.messaging.internal;

import android.util.Log;

public final class Logger {
    private static volatile int logLevel = Log.WARN;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void d(String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void i(String message) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public void e(String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
