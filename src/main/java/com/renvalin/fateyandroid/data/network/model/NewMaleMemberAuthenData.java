/*
 * Holds a token, a member uid, an "appflag" value and an "adult" flag, as Gson reads them from one
 * response object.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class NewMaleMemberAuthenData extends ResponseData {

    @SerializedName("token")
    private String token;

    @SerializedName("uid")
    private Long uid;

    /**
     * Primitive int, so a missing "appflag" key reads 0.
     */
    @SerializedName("appflag")
    private int appFlag;

    /**
     * Primitive boolean, so a response without an "adult" key reads false, the same as an explicit
     * false. The getter follows the boolean convention and is named isAdult.
     */
    @SerializedName("adult")
    private boolean adult;

    public NewMaleMemberAuthenData(){

    }

    public NewMaleMemberAuthenData(String token, Long uid, int appFlag, boolean adult) {
        this.token = token;
        this.uid = uid;
        this.appFlag = appFlag;
        this.adult = adult;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getAppFlag() {
        return appFlag;
    }

    public void setAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }
}
