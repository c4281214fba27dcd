/*
 * Stand-in for H264Codec of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The H264 video codec.
 */
package com.twilio.video;

public class H264Codec extends VideoCodec {
    public H264Codec() {
        super("H264");
    }
}
