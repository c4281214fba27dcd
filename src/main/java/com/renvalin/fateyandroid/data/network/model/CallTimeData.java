/*
 * Gson model for call availability: voice and video-phone flags, an appeal value, a text comment
 * and two maps of Boolean values for the two halves of the day. The two flag getters return
 * booleans that are true only when the stored value is 1.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CallTimeData extends ResponseData {

    @SerializedName("voice")
    private Integer voice;  // 可能な場合は1、ＮＧの場合は0

    @SerializedName("tvphone")
    private Integer tvPhone;    // 可能な場合は1、ＮＧの場合は0

    @SerializedName("appeal")
    private Integer appeal;

    @SerializedName("taikicomment")
    private String taikiComment;    // 待機コメント

    /**
     * The keys of am and pm come straight from the JSON objects; this class neither checks nor
     * orders them.
     */
    @SerializedName("am")
    private Map<String, Boolean> am;  // 午前

    @SerializedName("pm")
    private Map<String, Boolean> pm;    // 午後

    /**
     * Takes every field at once; this class has no no-arg constructor.
     */
    public CallTimeData(Integer voice, Integer tvPhone, Integer appeal, String taikiComment, Map<String, Boolean> am, Map<String, Boolean> pm) {
        this.voice = voice;
        this.tvPhone = tvPhone;
        this.appeal = appeal;
        this.taikiComment = taikiComment;
        this.am = am;
        this.pm = pm;
    }

    /**
     * Null, 0 or any other number yields false; getTvPhone uses the same test.
     */
    public boolean getVoice() {
        return voice != null && voice == 1;
    }

    public void setVoice(Integer voice) {
        this.voice = voice;
    }

    public boolean getTvPhone() {
        return tvPhone != null && tvPhone == 1;
    }

    public void setTvPhone(Integer tvPhone) {
        this.tvPhone = tvPhone;
    }

    public Integer getAppeal() {
        return appeal;
    }

    public void setAppeal(Integer appeal) {
        this.appeal = appeal;
    }

    public String getTaikiComment() {
        return taikiComment;
    }

    public void setTaikiComment(String taikiComment) {
        this.taikiComment = taikiComment;
    }

    public Map<String, Boolean> getAm() {
        return am;
    }

    public void setAm(Map<String, Boolean> am) {
        this.am = am;
    }

    public Map<String, Boolean> getPm() {
        return pm;
    }

    public void setPm(Map<String, Boolean> pm) {
        this.pm = pm;
    }
}
