/*
 * Stand-in for DataSource of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Only its Factory is used: it gives the request headers media is read with.
 */
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    interface Factory {
        Map<String, String> getRequestHeaders();
    }
}
