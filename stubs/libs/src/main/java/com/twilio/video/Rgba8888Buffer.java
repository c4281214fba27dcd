/*
 * Stand-in for Rgba8888Buffer of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A frame buffer of RGBA pixels, 4 bytes each, row after row.
 */
package com.twilio.video;

import java.nio.ByteBuffer;

import tvi.webrtc.VideoFrame;

public class Rgba8888Buffer implements VideoFrame.Buffer {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    public Rgba8888Buffer(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
