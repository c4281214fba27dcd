/*
 * Stand-in for BandwidthProfileOptions of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * Holds the video bandwidth profile of a connection.
 */
package com.twilio.video;

public class BandwidthProfileOptions {
    public final VideoBandwidthProfileOptions videoBandwidthProfileOptions;

    public BandwidthProfileOptions(VideoBandwidthProfileOptions videoBandwidthProfileOptions) {
        this.videoBandwidthProfileOptions = videoBandwidthProfileOptions;
    }
}
