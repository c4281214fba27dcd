/*
 * Stand-in for TimeBar of ExoPlayer's old 2.x UI (no served version has it), written from the calls of
 * AdultVideoFragment. A seek bar whose scrubbing is reported to its listeners.
 */
package com.google.android.exoplayer2.ui;

public interface TimeBar {
    void addListener(OnScrubListener listener);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
