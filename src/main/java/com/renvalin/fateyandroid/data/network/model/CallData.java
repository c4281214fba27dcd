/*
 * Gson model holding a seconds count, dial and to strings and a capability token. It is also
 * Parcelable, so it can be passed between Android components. The Parcel constructor reads the
 * four fields in the same order that writeToParcel writes them.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CallData extends ResponseData implements Parcelable {
    @SerializedName("sec")
    private Integer sec;

    @SerializedName("dial")
    private String dial;

    @SerializedName("to")
    private String to;

    @SerializedName("capabilitytoken")
    private String capabilityToken;

    public CallData() {
    }

    public CallData(Integer sec, String dial, String to, String capabilityToken) {
        this.sec = sec;
        this.dial = dial;
        this.to = to;
        this.capabilityToken = capabilityToken;
    }

    /**
     * sec is read with readInt, so it always comes back non-null, matching the writeInt on the
     * write side.
     */
    protected CallData(Parcel in) {
        sec = in.readInt();
        dial = in.readString();
        to = in.readString();
        capabilityToken = in.readString();
    }

    /**
     * Lets Android rebuild a CallData from a Parcel through the protected constructor and create
     * typed arrays.
     */
    public static final Creator<CallData> CREATOR = new Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel in) {
            return new CallData(in);
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };

    public Integer getSec() {
        return sec;
    }

    public void setSec(Integer sec) {
        this.sec = sec;
    }

    public String getDial() {
        return dial;
    }

    public void setDial(String dial) {
        this.dial = dial;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCapabilityToken() {
        return capabilityToken;
    }

    public void setCapabilityToken(String capabilityToken) {
        this.capabilityToken = capabilityToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. writeInt unboxes sec, so sec must be set
     * before parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sec);
        dest.writeString(dial);
        dest.writeString(to);
        dest.writeString(capabilityToken);
    }
}
