/*
 * Stand-in for Room of the Twilio Video SDK (com.twilio.video), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A room this side has connected to. Its listener hears, on the main thread, that it is
 * connected (or failed: no access token or room name), that a remote participant joined or left, and that
 * it is disconnected. There is no cloud: the other side joins and leaves through connectRemoteParticipant
 * and disconnectRemoteParticipant (called by a test or the start harness).
 */
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {
    private enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid = "RM" + UUID.randomUUID().toString().replace("-", "");
    private final ConnectOptions options;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new CopyOnWriteArrayList<>();
    private volatile State state = State.CONNECTING;
    private volatile LocalParticipant localParticipant;

    Room(ConnectOptions options, Listener listener) {
        this.options = options;
        this.listener = listener;
    }

    void connect() {
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            if (isEmpty(options.accessToken) || isEmpty(options.roomName)) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new TwilioException(TwilioException.ACCESS_TOKEN_INVALID_EXCEPTION,
                        "Invalid Access Token", "no access token or room name"));
                return;
            }
            localParticipant = new LocalParticipant(options.audioTracks, options.videoTracks, options.encodingParameters);
            state = State.CONNECTED;
            listener.onConnected(this);
        });
    }

    public String getSid() {
        return sid;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return remoteParticipants;
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        remoteParticipants.clear();
        localParticipant = null;
        handler.post(() -> listener.onDisconnected(this, null));
    }

    /** The other side joins this connected room; its video is subscribed right after. */
    public RemoteParticipant connectRemoteParticipant(String identity) {
        if (state != State.CONNECTED) {
            throw new IllegalStateException("room is " + state);
        }
        RemoteParticipant participant = new RemoteParticipant(identity);
        remoteParticipants.add(participant);
        handler.post(() -> {
            if (state != State.CONNECTED) {
                return;
            }
            listener.onParticipantConnected(this, participant);
            if (options.automaticSubscription) {
                participant.subscribeVideo();
            }
        });
        return participant;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException e);

        void onReconnecting(Room room, TwilioException e);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException e);

        void onParticipantConnected(Room room, RemoteParticipant participant);

        void onParticipantDisconnected(Room room, RemoteParticipant participant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
