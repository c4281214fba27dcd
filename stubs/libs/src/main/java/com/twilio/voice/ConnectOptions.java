/*
 * Stand-in for ConnectOptions of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * What an outgoing call asks for: the access token and the parameters (e.g. "to").
 */
package com.twilio.voice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConnectOptions {
    public final String accessToken;
    public final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        params = Collections.unmodifiableMap(new HashMap<>(builder.params));
    }

    public static class Builder {
        private final String accessToken;
        private Map<String, String> params = Collections.emptyMap();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
