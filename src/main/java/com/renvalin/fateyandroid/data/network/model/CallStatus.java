/*
 * Parcelable holder of two integer flags, voice and video, read from JSON by Gson; the getters
 * turn each flag into a boolean. The Parcel constructor reads them back in the order writeToParcel
 * writes them.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CallStatus implements Parcelable {
    @SerializedName("voice")
    protected Integer callVoiceActive;

    @SerializedName("video")
    protected Integer callVideoActive;

    /**
     * True only for the value 1; null, 0 or any other number gives false. getCallVideoActive
     * applies the same rule.
     */
    public boolean getCallVoiceActive() {
        return callVoiceActive != null && callVoiceActive == 1;
    }

    public void setCallVoiceActive(Integer callVoiceActive) {
        this.callVoiceActive = callVoiceActive;
    }

    public boolean getCallVideoActive() {
        return callVideoActive != null && callVideoActive == 1;
    }

    public void setCallVideoActive(Integer callVideoActive) {
        this.callVideoActive = callVideoActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps null, so a flag that was absent stays absent after a round trip through a
     * Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.callVoiceActive);
        dest.writeValue(this.callVideoActive);
    }

    /**
     * Reads voice and then video, matching the write order; each value comes back as the boxed
     * Integer that was written.
     */
    public CallStatus(Parcel in) {
        this.callVoiceActive = (Integer) in.readValue(Boolean.class.getClassLoader());
        this.callVideoActive = (Integer) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<CallStatus> CREATOR = new Creator<CallStatus>() {
        @Override
        public CallStatus createFromParcel(Parcel source) {
            return new CallStatus(source);
        }

        @Override
        public CallStatus[] newArray(int size) {
            return new CallStatus[size];
        }

    };
}
