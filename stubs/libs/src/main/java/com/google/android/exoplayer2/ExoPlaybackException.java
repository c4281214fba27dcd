/*
 * Stand-in for ExoPlaybackException of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. A playback error, wrapping its cause.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
