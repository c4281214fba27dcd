/*
 * Stand-in for Voice of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The entry point: connect places an outgoing Call; register records a push registration
 * in this process (there is no push service to register with) and reports it.
 */
package com.twilio.voice;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Voice {
    public enum RegistrationChannel { FCM }

    private static final Map<String, String> registrations = new ConcurrentHashMap<>();

    private Voice() {
    }

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        Call call = new Call(null, listener);
        call.dial(options.accessToken);
        return call;
    }

    public static void register(String accessToken, RegistrationChannel channel, String registrationToken,
                                RegistrationListener listener) {
        if (accessToken == null || accessToken.isEmpty() || registrationToken == null || registrationToken.isEmpty()) {
            listener.onError(new RegistrationException("access token and registration token are required"),
                    accessToken, registrationToken);
            return;
        }
        registrations.put(registrationToken, accessToken);
        listener.onRegistered(accessToken, registrationToken);
    }

    /** Whether a registration token is registered (for tests). */
    public static boolean isRegistered(String registrationToken) {
        return registrations.containsKey(registrationToken);
    }
}
