/*
 * Stand-in for VideoTrack of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A video track hands its frames to the sinks added to it.
 */
package com.twilio.video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoSink;

public abstract class VideoTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    void removeAllSinks() {
        sinks.clear();
    }
}
