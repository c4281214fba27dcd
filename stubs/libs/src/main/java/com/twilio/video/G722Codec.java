/*
 * Stand-in for G722Codec of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The G722 audio codec.
 */
package com.twilio.video;

public class G722Codec extends AudioCodec {
    public G722Codec() {
        super("G722");
    }
}
