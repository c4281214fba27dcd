/*
 * Stand-in for RemoteVideoTrack of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The video of a remote participant (the stand-in has no network to take its frames from).
 */
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
}
