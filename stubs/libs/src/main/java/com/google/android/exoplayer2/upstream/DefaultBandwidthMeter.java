/*
 * Stand-in for DefaultBandwidthMeter of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. The app creates it and hands it on as both a BandwidthMeter and a TransferListener;
 * this player reads media through android.media.MediaPlayer, which reports no transfers to measure.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
