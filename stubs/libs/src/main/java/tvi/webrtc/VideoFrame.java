/*
 * Stand-in for VideoFrame of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * A frame: a pixel buffer and its rotation (the capture time it is given is not kept).
 */
package tvi.webrtc;

public class VideoFrame {

    /** Pixel data of a frame. */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    private final Buffer buffer;
    private final int rotation;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }
}
