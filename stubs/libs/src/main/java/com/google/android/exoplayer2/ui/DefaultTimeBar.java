/*
 * Stand-in for DefaultTimeBar of ExoPlayer's old 2.x UI (no served version has it), written from the calls of
 * AdultVideoFragment. A plain bar: a drag across it is reported as a scrub, its position the share of the
 * width times the duration set on it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultTimeBar extends View implements TimeBar {
    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private long duration;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        float share = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        long position = (long) (share * duration);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                for (OnScrubListener l : listeners) {
                    l.onScrubStart(this, position);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    for (OnScrubListener l : listeners) {
                        l.onScrubMove(this, position);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubbing = false;
                    boolean canceled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    for (OnScrubListener l : listeners) {
                        l.onScrubStop(this, position, canceled);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
