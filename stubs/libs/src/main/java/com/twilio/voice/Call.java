/*
 * Stand-in for Call of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * A call that reports its events to its listener on the main thread: an outgoing call rings
 * and then connects, an accepted invite connects, a call without access token fails, and disconnect ends it.
 */
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Call {
    private enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private static final Set<Call> CONNECTED_CALLS = ConcurrentHashMap.newKeySet();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid;
    private final Listener listener;
    private volatile State state = State.CONNECTING;

    Call(String sid, Listener listener) {
        this.sid = sid != null ? sid : "CA" + UUID.randomUUID().toString().replace("-", "");
        this.listener = listener;
    }

    /** Outgoing: rings the callee, then connects (or fails without an access token). */
    void dial(String accessToken) {
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            if (accessToken == null || accessToken.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new CallException(CallException.EXCEPTION_INVALID_ACCESS_TOKEN,
                        "Invalid Access Token", "no access token"));
                return;
            }
            listener.onRinging(this);
            answered();
        });
    }

    /** Incoming, accepted: the call connects. */
    void answered() {
        handler.post(() -> {
            if (state == State.CONNECTING) {
                state = State.CONNECTED;
                CONNECTED_CALLS.add(this);
                listener.onConnected(this);
            }
        });
    }

    public String getSid() {
        return sid;
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        CONNECTED_CALLS.remove(this);
        handler.post(() -> listener.onDisconnected(this, null));
    }

    /** For tests and tries: the other side hangs up every connected call, which then reports it disconnected without error. */
    public static void hangUpByOtherSide() {
        for (Call call : CONNECTED_CALLS) {
            call.disconnect();
        }
    }

    public interface Listener {
        void onRinging(Call call);

        void onConnectFailure(Call call, CallException error);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException error);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException error);
    }
}
