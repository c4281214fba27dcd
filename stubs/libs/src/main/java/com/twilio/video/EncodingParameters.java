/*
 * Stand-in for EncodingParameters of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The upper bitrate for the local video track (the audio one it is given is not kept).
 */
package com.twilio.video;

public class EncodingParameters {
    public final int maxVideoBitrate;

    public EncodingParameters(int maxAudioBitrate, int maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
    }
}
