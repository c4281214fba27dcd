/*
 * Stand-in for AudioCodec of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A codec the room should prefer, known by its name.
 */
package com.twilio.video;

public abstract class AudioCodec {
    public final String name;

    protected AudioCodec(String name) {
        this.name = name;
    }
}
