/*
 * Stand-in for Vp9Codec of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The VP9 video codec.
 */
package com.twilio.video;

public class Vp9Codec extends VideoCodec {
    public Vp9Codec() {
        super("VP9");
    }
}
