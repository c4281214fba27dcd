/*
 * Gson model for one member entry: an id, handle, picture name, age, login and join times, region,
 * a short text and a talk flag. Every field is a wrapper type or a String, so keys absent from the
 * JSON leave their fields null.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class BlockMemberData extends ResponseData {

    @SerializedName("uid")
    private Long uid;

    @SerializedName("handle")
    private String handle;

    /**
     * The JSON key is "picname"; the field uses camel case, so only this annotation ties the two
     * together.
     */
    @SerializedName("picname")
    private String picName;

    @SerializedName("age")
    private Integer age;

    /**
     * loginDate and joinDate keep the raw Long values from "logindate" and "joindate"; this class
     * does no unit conversion on them.
     */
    @SerializedName("logindate")
    private Long loginDate;

    @SerializedName("joindate")
    private Long joinDate;

    @SerializedName("region")
    private String region;

    @SerializedName("hitokoto")
    private String hitokoto;

    @SerializedName("talkflg")
    private Boolean talkFlg;

    /**
     * No-arg constructor for Gson and for callers that fill the fields through setters.
     */
    public BlockMemberData() {
    }

    /**
     * Assigns all nine fields in argument order; no argument is checked, so nulls are stored as
     * given.
     */
    public BlockMemberData(Long uid, String handle, String picName, Integer age, Long loginDate, Long joinDate, String region, String hitokoto, Boolean talkFlg) {
        this.uid = uid;
        this.handle = handle;
        this.picName = picName;
        this.age = age;
        this.loginDate = loginDate;
        this.joinDate = joinDate;
        this.region = region;
        this.hitokoto = hitokoto;
        this.talkFlg = talkFlg;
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

    public Boolean getTalkFlg() {
        return talkFlg;
    }

    public void setTalkFlg(Boolean talkFlg) {
        this.talkFlg = talkFlg;
    }
}
