/*
 * Holds one gallery item, made of a URL, an int type and a focus flag, and makes it Parcelable.
 * writeToParcel and the private Parcel constructor share one order: url, then type, then focus
 * packed into a single byte.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Gallery implements Parcelable {
    private String url;

    private int type;

    private boolean focus;

    public Gallery() {
    }

    public Gallery(String url, int type, boolean focus) {
        this.url = url;
        this.type = type;
        this.focus = focus;
    }

    /**
     * Private, so a parcel becomes a Gallery only through CREATOR.
     */
    private Gallery(Parcel in) {
        url = in.readString();
        type = in.readInt();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel stores.
        focus = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeInt(type);
        parcel.writeByte((byte) (focus ? 1 : 0));
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
