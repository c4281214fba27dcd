/*
 * Stand-in for CallInvite of the Twilio Voice SDK (com.twilio.voice), written from the app's calls: the SDK is
 * JNI over Android native libraries and needs Twilio's cloud, so it can't run on the JVM.
 * An incoming call: who calls, with the caller's custom parameters. Accepting it gives a
 * Call that connects; rejecting it ends it. It travels in Intents and Parcels. The caller's side is played
 * by the host: onAnswered lets it hear each accepted invite (its custom parameters) once the call connects.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class CallInvite implements Parcelable {
    private static volatile Consumer<Map<String, String>> answeredHook = parameters -> { };
    private final String callSid;
    private final String from;
    private final Map<String, String> customParameters;
    private boolean answered;

    public CallInvite(String callSid, String from, Map<String, String> customParameters) {
        this.callSid = callSid;
        this.from = from;
        this.customParameters = Collections.unmodifiableMap(new HashMap<>(customParameters));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    public synchronized Call accept(Context context, Call.Listener listener) {
        if (answered) {
            throw new IllegalStateException("invite already answered");
        }
        answered = true;
        Call call = new Call(callSid, listener);
        call.answered();
        // posted after the connect, so the caller hears of it after the app's listener does
        new Handler(Looper.getMainLooper()).post(() -> answeredHook.accept(customParameters));
        return call;
    }

    /** The host hears each accepted invite once its call connects, on the main thread. */
    public static void onAnswered(Consumer<Map<String, String>> hook) {
        answeredHook = hook;
    }

    public synchronized void reject(Context context) {
        if (answered) {
            throw new IllegalStateException("invite already answered");
        }
        answered = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeInt(customParameters.size());
        for (Map.Entry<String, String> e : customParameters.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            String callSid = in.readString();
            String from = in.readString();
            Map<String, String> parameters = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                parameters.put(in.readString(), in.readString());
            }
            return new CallInvite(callSid, from, parameters);
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
