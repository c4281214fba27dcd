/*
 * Stand-in for SurfaceTextureHelper of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * Used by the app only as a parameter type of VideoCapturer.initialize. There is no GL on
 * the JVM, so a track hands its capturer none (null); frames come through the CapturerObserver.
 */
package tvi.webrtc;

public final class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }
}
