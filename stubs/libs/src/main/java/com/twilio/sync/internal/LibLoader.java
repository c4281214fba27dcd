/*
 * Stand-in for com.twilio.sync.internal.LibLoader of the Twilio Sync SDK, which no registry serves: the project's partial copy of the SDK
 * (src/main/java/com/twilio/sync) imports it. The SDK loads its native library here. On the JVM there is no such
 * library: the native methods of com.twilio.sync are supplied by Robolectric shadows (stubs/robolectric), so
 * loading only checks once that this process runs under Robolectric, and refuses otherwise.
 */
package com.twilio.sync.internal;

import android.content.Context;

public final class LibLoader {
    private static boolean loaded;

    private LibLoader() {
    }

    public static void loadNativeLibraries(Context context) {
        loadNativeLibraries();
    }

    public static synchronized void loadNativeLibraries() {
        if (loaded) {
            return;
        }
        try {
            Class.forName("org.robolectric.RuntimeEnvironment", false, LibLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new UnsatisfiedLinkError("no native Sync library: the Sync native layer exists only under Robolectric");
        }
        loaded = true;
    }
}
