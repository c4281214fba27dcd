/*
 * Stand-in for Voice of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * The entry point: connect places an outgoing Call; register reports a push registration as done
 * (there is no push service to register with); handleMessage reads a
 * call push (twi_message_type "twilio.voice.call" or "twilio.voice.cancel", twi_call_sid, twi_from and
 * the caller's custom parameters URL-encoded in twi_params) and reports the invite or its cancel.
 */
package com.twilio.voice;

import android.content.Context;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public abstract class Voice {
    public enum RegistrationChannel { FCM }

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
        listener.onRegistered(accessToken, registrationToken);
    }

    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        String callSid = data.get("twi_call_sid");
        if (callSid == null || !("twilio.voice.call".equals(type) || "twilio.voice.cancel".equals(type))) {
            return false;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(), null);
            return true;
        }
        Map<String, String> params = new HashMap<>();
        Uri query = Uri.parse("?" + (data.get("twi_params") == null ? "" : data.get("twi_params")));
        for (String name : query.getQueryParameterNames()) {
            params.put(name, query.getQueryParameter(name));
        }
        listener.onCallInvite(new CallInvite(callSid, data.get("twi_from"), params));
        return true;
    }
}
