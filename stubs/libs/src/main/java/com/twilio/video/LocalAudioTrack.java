/*
 * Stand-in for LocalAudioTrack of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The microphone track: it can be enabled, disabled and released.
 */
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private volatile boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        if (!released) {
            this.enabled = enabled;
        }
    }

    public void release() {
        released = true;
        enabled = false;
    }
}
