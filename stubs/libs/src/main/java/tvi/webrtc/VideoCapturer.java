/*
 * Stand-in for VideoCapturer of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * A source of frames: initialized with an observer, then started and stopped by its track.
 */
package tvi.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    boolean isScreencast();
}
