/*
 * Gson target for a member profile JSON object, extending ResponseData so it can be returned where
 * that type is expected. Every field is boxed (Long, Integer, String), so any key missing from the
 * JSON makes the matching getter return null. Callers that unbox getUid or getAge into long or int
 * must check for null first or they get a NullPointerException.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class MaleMemberData extends ResponseData {
    @SerializedName("uid")
    private Long uid;

    @SerializedName("handle")
    private String handle;

    @SerializedName("picname")
    private String picName;

    @SerializedName("age")
    private Integer age;

    @SerializedName("logindate")
    private Long loginDate;

    @SerializedName("joindate")
    private Long joinDate;

    @SerializedName("region")
    private String region;

    @SerializedName("hitokoto")
    private String hitokoto;

    /**
     * The no-argument constructor gives Gson a normal way to create an instance before it sets
     * fields from the JSON keys.
     */
    public MaleMemberData() {
    }

    /**
     * Builds a profile in code; every argument is stored as given, and null is accepted for each
     * one.
     */
    public MaleMemberData(Long uid, String handle, String picName, Integer age, Long loginDate, Long joinDate, String region, String hitokoto) {
        this.uid = uid;
        this.handle = handle;
        this.picName = picName;
        this.age = age;
        this.loginDate = loginDate;
        this.joinDate = joinDate;
        this.region = region;
        this.hitokoto = hitokoto;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Long getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Long loginDate) {
        this.loginDate = loginDate;
    }

    public Long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(Long joinDate) {
        this.joinDate = joinDate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHitokoto() {
        return hitokoto;
    }

    public void setHitokoto(String hitokoto) {
        this.hitokoto = hitokoto;
    }
}
