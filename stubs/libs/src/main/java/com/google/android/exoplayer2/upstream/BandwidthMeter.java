/*
 * Stand-in for BandwidthMeter of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Used by the app only as a type (handed to the track selection).
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
