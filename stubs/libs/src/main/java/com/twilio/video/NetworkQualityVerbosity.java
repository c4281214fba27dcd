/*
 * Stand-in for NetworkQualityVerbosity of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * How much network quality detail is reported.
 */
package com.twilio.video;

public enum NetworkQualityVerbosity {
    NETWORK_QUALITY_VERBOSITY_MINIMAL
}
