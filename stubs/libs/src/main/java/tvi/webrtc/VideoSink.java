/*
 * Stand-in for VideoSink of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * Takes the frames of a video track (a VideoView renders them).
 */
package tvi.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
