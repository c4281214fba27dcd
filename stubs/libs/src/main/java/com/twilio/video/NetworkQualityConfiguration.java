/*
 * Stand-in for NetworkQualityConfiguration of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * Verbosity of the local and remote network quality reports.
 */
package com.twilio.video;

public class NetworkQualityConfiguration {
    public final NetworkQualityVerbosity local;
    public final NetworkQualityVerbosity remote;

    public NetworkQualityConfiguration(NetworkQualityVerbosity local, NetworkQualityVerbosity remote) {
        this.local = local;
        this.remote = remote;
    }
}
