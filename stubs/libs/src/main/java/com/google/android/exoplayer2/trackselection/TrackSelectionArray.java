/*
 * Stand-in for TrackSelectionArray of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Used by the app only as a listener parameter type; this player does not report it.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
