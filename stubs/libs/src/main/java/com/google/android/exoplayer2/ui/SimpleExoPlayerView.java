/*
 * Stand-in for SimpleExoPlayerView of ExoPlayer's old 2.x UI (no served version has it), written from the calls of
 * AdultVideoFragment. A plain container for the player: its children are the controller, shown when a
 * player is set or the view is touched and hidden after the show timeout; each change is reported to the
 * visibility listener.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final Runnable hideController = () -> setControllerVisibility(GONE);
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs;
    private int controllerVisibility = VISIBLE;
    private PlaybackControlView.VisibilityListener visibilityListener;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) {
            showController();
        }
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controllerVisibility == VISIBLE) {
            setControllerVisibility(GONE);
        } else {
            showController();
        }
        return true;
    }

    private void showController() {
        setControllerVisibility(VISIBLE);
        removeCallbacks(hideController);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideController, controllerShowTimeoutMs);
        }
    }

    private void setControllerVisibility(int visibility) {
        if (visibility == GONE) {
            removeCallbacks(hideController);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
        if (controllerVisibility != visibility) {
            controllerVisibility = visibility;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
