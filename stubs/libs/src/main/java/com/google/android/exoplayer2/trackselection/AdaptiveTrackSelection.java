/*
 * Stand-in for AdaptiveTrackSelection of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Only its Factory is used, built over a bandwidth meter.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
