/*
 * Stand-in for VideoFrame of the Twilio Video SDK's WebRTC layer (tvi.webrtc), written from the app's calls.
 * A frame: a pixel buffer, its rotation and its capture time in nanoseconds.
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
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
