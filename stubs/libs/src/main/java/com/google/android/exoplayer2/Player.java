/*
 * Stand-in for Player of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Playback state and repeat mode constants.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
}
