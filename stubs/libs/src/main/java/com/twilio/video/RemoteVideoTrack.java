/*
 * Stand-in for RemoteVideoTrack of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The video of a remote participant; frames a test feeds it reach its sinks.
 */
package com.twilio.video;

import tvi.webrtc.VideoFrame;

public class RemoteVideoTrack extends VideoTrack {
    /** Hands a frame from the remote side to the sinks (the stand-in has no network to take it from). */
    public void onRemoteFrame(VideoFrame frame) {
        deliver(frame);
    }
}
