/*
 * Stand-in for DefaultDataSourceFactory of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. Reads media with the app's user agent.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Map<String, String> headers;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        headers = Collections.singletonMap("User-Agent", userAgent);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
