/*
 * Stand-in for MediaSource of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. What the player plays: a media URI, read with its data source factory.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
