/*
 * Stand-in for RemoteVideoTrackPublication of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A video track a remote participant published; it has a track once subscribed.
 */
package com.twilio.video;

public class RemoteVideoTrackPublication {
    private final RemoteVideoTrack track;
    private volatile boolean subscribed;

    RemoteVideoTrackPublication(RemoteVideoTrack track) {
        this.track = track;
    }

    public boolean isTrackSubscribed() {
        return subscribed;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return subscribed ? track : null;
    }

    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
