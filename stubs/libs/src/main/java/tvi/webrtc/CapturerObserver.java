/*
 * Stand-in for CapturerObserver of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * A video capturer reports its start and stop and hands each captured frame to it.
 */
package tvi.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
