/*
 * Carries the sign-up fields for a new member as a request body that Gson serializes under the
 * server's keys. It is filled either at once through the nine-argument constructor or through the
 * empty constructor plus setters. It holds no logic beyond storing values.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class CreateMaleMemberRequest {
    @SerializedName("handle")
    private String handle;

    /**
     * A primitive int, so it is always sent, as 0 if never set.
     */
    @SerializedName("region")
    private int region;

    @SerializedName("birth")
    private String birth;

    /**
     * Boxed, so it can stay null; Gson leaves null fields out of the JSON unless it is set up to
     * serialize nulls.
     */
    @SerializedName("adult")
    private Integer adult;

    @SerializedName("loginid")
    private String loginId;

    @SerializedName("loginpass")
    private String loginPass;

    @SerializedName("tracker")
    private String tracker;

    @SerializedName("idfa")
    private String idFa;

    @SerializedName("token")
    private String token;


    /**
     * Arguments follow the field order: handle, region, birth, adult, loginId, loginPass, tracker,
     * idFa, token.
     */
    public CreateMaleMemberRequest(String handle, int region, String birth, Integer adult, String loginId, String loginPass, String tracker, String idFa, String token) {
        this.handle = handle;
        this.region = region;
        this.birth = birth;
        this.adult = adult;
        this.loginId = loginId;
        this.loginPass = loginPass;
        this.tracker = tracker;
        this.idFa = idFa;
        this.token = token;
    }

    public CreateMaleMemberRequest() {
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public Integer getAdult() {
        return adult;
    }

    public void setAdult(Integer adult) {
        this.adult = adult;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(String loginPass) {
        this.loginPass = loginPass;
    }

    public String getTracker() {
        return tracker;
    }

    public void setTracker(String tracker) {
        this.tracker = tracker;
    }

    public String getIdFa() {
        return idFa;
    }

    public void setIdFa(String idFa) {
        this.idFa = idFa;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
