/*
 * Stand-in for LocalVideoTrackPublication of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * Used by the app only as a listener parameter type; the stand-in has no such object to report.
 */
package com.twilio.video;

public final class LocalVideoTrackPublication {
    private LocalVideoTrackPublication() {
    }
}
