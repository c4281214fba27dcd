/*
 * Describes one stored picture record from the JSON. It also implements Serializable, so it can go
 * through Java serialization, for example as an Android Intent extra.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyPictureData extends ResponseData implements Serializable {
    @SerializedName("pictures_id")
    private Long picturesId;

    @SerializedName("picname")
    private String picName;

    @SerializedName("modifydate")
    private Long modifyDate;

    /**
     * Primitive int, so a missing "pickind" key reads 0 and cannot be told apart from kind 0.
     */
    @SerializedName("pickind")
    private int picKind;

    /**
     * The no-argument constructor lets Gson create the object before filling fields; picturesId
     * and modifyDate start null, and picKind starts at 0.
     */
    public MyPictureData() {
    }

    public MyPictureData(Long picturesId, String picName, Long modifyDate, int picKind) {
        this.picturesId = picturesId;
        this.picName = picName;
        this.modifyDate = modifyDate;
        this.picKind = picKind;
    }

    public Long getPicturesId() {
        return picturesId;
    }

    public void setPicturesId(Long picturesId) {
        this.picturesId = picturesId;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public Long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getPicKind() {
        return picKind;
    }

    public void setPicKind(int picKind) {
        this.picKind = picKind;
    }

}
