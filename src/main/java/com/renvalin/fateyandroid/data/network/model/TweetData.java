/*
 * Gson model of one posted entry: a body, an id string under "bbsid", a numeric id under "kid",
 * the write date as raw text, counters for point, readnum and liked, and the author as a nested
 * MyData. The class declares no constructor, so values come from Gson or the setters. The boxed
 * counters stay null when a key is missing.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class TweetData extends ResponseData {
    @SerializedName("body")
    private String body;
    @SerializedName("bbsid")
    private String bbsid;
    @SerializedName("kid")
    private Long kid;
    /**
     * The date stays a String. Nothing here parses it, so any conversion to a time value is left
     * to the callers.
     */
    @SerializedName("writedate")
    private String writeDate;
    @SerializedName("point")
    private Integer point;
    @SerializedName("readnum")
    private Integer readNum;
    @SerializedName("liked")
    private Integer liked;
    /**
     * Gson parses the nested "user" object into MyData.
     */
    @SerializedName("user")
    private MyData user;

    public Long getKid() {
        return kid;
    }

    public void setKid(Long kid) {
        this.kid = kid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getWriteDate() {
        return writeDate;
    }

    public void setWriteDate(String writeDate) {
        this.writeDate = writeDate;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public MyData getUser() {
        return user;
    }

    public void setUser(MyData user) {
        this.user = user;
    }
}
