/*
 * Stand-in for DefaultTrackSelector of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Handed to the player factory; android.media.MediaPlayer picks the tracks itself.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
