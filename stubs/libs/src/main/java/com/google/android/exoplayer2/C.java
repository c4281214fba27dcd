/*
 * Stand-in for C of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Content type constants.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
