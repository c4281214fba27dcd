/*
 * Stand-in for VideoView of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A view that renders the RGBA frames of the video track it is a sink of, mirrored on demand.
 */
package com.twilio.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoSink;

public class VideoView extends View implements VideoSink {
    private final Rect bounds = new Rect();
    private volatile boolean mirror;
    private Bitmap frame;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        postInvalidate();
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (!(videoFrame.getBuffer() instanceof Rgba8888Buffer)) {
            return;
        }
        Rgba8888Buffer buffer = (Rgba8888Buffer) videoFrame.getBuffer();
        synchronized (this) {
            if (frame == null || frame.getWidth() != buffer.getWidth() || frame.getHeight() != buffer.getHeight()) {
                frame = Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
            }
            buffer.getBuffer().rewind();
            frame.copyPixelsFromBuffer(buffer.getBuffer());
            buffer.getBuffer().rewind();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (frame == null) {
                return;
            }
            canvas.save();
            if (mirror) {
                canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
            }
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, bounds, null);
            canvas.restore();
        }
    }
}
