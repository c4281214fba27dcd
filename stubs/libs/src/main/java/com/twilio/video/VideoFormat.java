/*
 * Stand-in for VideoFormat of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * Dimensions and frame rate a capturer is started with.
 */
package com.twilio.video;

public class VideoFormat {
    public final VideoDimensions dimensions;
    public final int framerate;

    public VideoFormat(VideoDimensions dimensions, int framerate) {
        this.dimensions = dimensions;
        this.framerate = framerate;
    }
}
