/*
 * Stand-in for VideoCapturer of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A capturer of the SDK: a webrtc capturer that also names its capture format.
 */
package com.twilio.video;

public interface VideoCapturer extends tvi.webrtc.VideoCapturer {
    VideoFormat getCaptureFormat();
}
