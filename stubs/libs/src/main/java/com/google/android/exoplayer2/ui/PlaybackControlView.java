/*
 * Stand-in for PlaybackControlView of ExoPlayer's old 2.x UI (no served version has it), written from the calls of
 * AdultVideoFragment. Only its VisibilityListener is used: it hears the controller shown or hidden.
 */
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
