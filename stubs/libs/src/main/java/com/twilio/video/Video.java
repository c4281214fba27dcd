/*
 * Stand-in for Video of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The entry point: connect gives a Room that reports to its listener.
 */
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    private Video() {
    }

    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        Room room = new Room(options, listener);
        room.connect();
        return room;
    }
}
