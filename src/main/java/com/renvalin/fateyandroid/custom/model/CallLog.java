/*
 * Call history entry filled by Gson from the date, end_status_str and profile keys, with a
 * constructor for building one directly and a plain setter for each field.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

public class CallLog extends ResponseData {
    /**
     * Boxed Long, so the date can be null when it is absent.
     */
    @SerializedName("date")
    private Long date;
    @SerializedName("end_status_str")
    private String endStatusStr;
    @SerializedName("profile")
    private MemberData profile;

    /**
     * No argument is checked, so any of the three fields may be null.
     */
    public CallLog(Long date, String endStatusStr, MemberData profile) {
        this.date = date;
        this.endStatusStr = endStatusStr;
        this.profile = profile;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }

    public void setEndStatusStr(String endStatusStr) {
        this.endStatusStr = endStatusStr;
    }

    public String getEndStatusStr() {
        return endStatusStr;
    }

    public void setProfile(MemberData profile) {
        this.profile = profile;
    }

    public MemberData getProfile() {
        return profile;
    }
}
