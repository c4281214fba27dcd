/*
 * Stand-in for OpusCodec of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The opus audio codec.
 */
package com.twilio.video;

public class OpusCodec extends AudioCodec {
    public OpusCodec() {
        super("opus");
    }
}
