/*
 * Stand-in for LocalVideoTrack of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The camera track: it starts its capturer and passes the captured frames on to its sinks
 * while it is enabled; release stops the capturer.
 */
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.CapturerObserver;
import tvi.webrtc.VideoFrame;

public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer capturer;
    private volatile boolean enabled;
    private volatile boolean capturing;
    private boolean released;

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (capturing && enabled && !released) {
                deliver(frame);
            }
        }
    };

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer) {
        this.enabled = enabled;
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return create(context, enabled, capturer, capturer.getCaptureFormat());
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer, VideoFormat format) {
        LocalVideoTrack track = new LocalVideoTrack(enabled, capturer);
        capturer.initialize(null, context.getApplicationContext(), track.observer);
        capturer.startCapture(format.dimensions.width, format.dimensions.height, format.framerate);
        return track;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            capturer.stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        capturing = false;
        removeAllSinks();
    }
}
