package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.CallStatus;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Date;
import java.util.HashMap;

/**
 * LikedUser.
 */
public class LikedUser extends ResponseData {

    /**
     * UserId.
     */
    @SerializedName("uid")
    private long uid;

    /**
     * Gender.
     */
    @SerializedName("gender")
    private String gender;

    /**
     * Handle.
     */
    @SerializedName("handle")
    private String handle;

    /**
     * Pic name.
     */
    @SerializedName("picname")
    private String picName;

    /**
     * Age.
     */
    @SerializedName("age")
    private Integer age;

    /**
     * Login date.
     */
    @SerializedName("logindate")
    private Long loginDate;

    /**
     * Join date.
     */
    @SerializedName("joindate")
    private long joinDate;

    /**
     * Waiting kind.
     */
    @SerializedName("waitingkind")
    private Integer waitingKind;

    /**
     * Region.
     */
    @SerializedName("region")
    private String region;

    /**
     * Hitokoto.
     */
    @SerializedName("hitokoto")
    private String hitokoto;

    /**
     * Waiting comment.
     */
    @SerializedName("taiki_comment")
    private String waitingComment;

    /**
     * Talk flag.
     */
    @SerializedName("talkflg")
    private Boolean talkFlag;

    /**
     * Other.
     */
    @SerializedName("other")
    private HashMap<String, Object> other;

    /**
     * Billing.
     */
    @SerializedName("billing")
    private Integer billing;

    /**
     * Blog comment
     */
    @SerializedName("blog_comment")
    private Integer blogComment;

    /**
     * Date
     */
    @SerializedName("date")
    private Long date;

    /**
     * callStatus
     */
    @SerializedName("call")
    protected CallStatus callStatus;

    /**
     * age is autoboxed here, so it is never null after this constructor.
     */
    public LikedUser(Long uid, String handle, int age) {
        this.uid = uid;
        this.handle = handle;
        this.age = age;
    }

    public LikedUser(Long uid) {
        this.uid = uid;
    }

    /**
     * uid is a primitive, so this never returns null; it is 0 when unset.
     */
    public Long getUid() {
        return this.uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * LikedUser gender getter.
     *
     * @return LikedUser gender.
     */
    public String getGender() {
        return gender;
    }

    /**
     * LikedUser gender setter.
     *
     * @param gender LikedUser gender.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * LikedUser handle getter.
     *
     * @return LikedUser handle.
     */
    public String getHandle() {
        // Returns "" instead of null so callers can concatenate without checks.
        return this.handle == null ? "" : handle;
    }

    /**
     * LikedUser handle setter.
     *
     * @param handle LikedUser handle.
     */
    public void setHandle(String handle) {
        this.handle = handle;
    }

    /**
     * LikedUser picture name getter.
     *
     * @return LikedUser picture name.
     */
    public String getPicName() {
        return this.picName;
    }

    /**
     * LikedUser picture name setter.
     *
     * @param picName LikedUser picture name.
     */
    public void setPicName(String picName) {
        this.picName = picName;
    }

    /**
     * LikedUser age getter.
     *
     * @return LikedUser age.
     */
    public Integer getAge() {
        // A missing age reads as 0, which cannot be told apart from a real 0.
        return this.age != null ? this.age : 0;
    }

    /**
     * LikedUser age setter.
     *
     * @param age LikedUser age.
     */
    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * LikedUser login date getter.
     *
     * @return LikedUser login date.
     */
    public Long getLoginDate() {
        return this.loginDate;
    }

    /**
     * LikedUser login date convert to date.
     *
     * @return LikedUser login date.
     */
    public Date convertLoginDate() {
        // Returns null when absent. Otherwise converts seconds to milliseconds, e.g. 1000 becomes
        // 1000000.
        if (this.loginDate == null) {
            return null;
        }
        return new Date(this.loginDate * 1000L);
    }

    /**
     * LikedUser login date setter.
     *
     * @param loginDate LikedUser login date.
     */
    public void setLoginDate(Long loginDate) {
        this.loginDate = loginDate;
    }

    /**
     * LikedUser join date getter.
     *
     * @return LikedUser join date.
     */
    public Long getJoinDate() {
        // joinDate is primitive, so this is 0 rather than null when absent.
        return this.joinDate;
    }

    /**
     * LikedUser join date setter.
     *
     * @param joinDate LikedUser join date.
     */
    public void setJoinDate(Long joinDate) {
        this.joinDate = joinDate;
    }

    /**
     * LikedUser waiting kind getter.
     *
     * @return LikedUser waiting kind.
     */
    public Integer getWaitingKind() {
        return waitingKind;
    }

    /**
     * LikedUser waiting kind setter.
     *
     * @param waitingKind LikedUser waiting kind.
     */
    public void setWaitingKind(Integer waitingKind) {
        this.waitingKind = waitingKind;
    }

    /**
     * LikedUser region getter.
     *
     * @return LikedUser region.
     */
    public String getRegion() {
        // Returns "" instead of null, the same as getHandle.
        return this.region == null ? "" : region;
    }

    /**
     * LikedUser region setter.
     *
     * @param region LikedUser region.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * LikedUser hitokoto getter.
     *
     * @return LikedUser hitokoto.
     */
    public String getHitokoto() {
        return this.hitokoto;
    }

    /**
     * Requires hitokoto to be non-null. Line breaks are removed, not replaced by spaces, then the
     * result is trimmed: " a\r\nb " becomes "ab".
     */
    public String getCrackHitokoto() {
        return this.hitokoto.replaceAll("[\\r\\n]+", "").trim();
    }

    /**
     * LikedUser hitokoto setter.
     *
     * @param hitokoto LikedUser hitokoto
     */
    public void setHitokoto(String hitokoto) {
        this.hitokoto = hitokoto;
    }

    /**
     * LikedUser waiting comment getter.
     *
     * @return LikedUser waiting comment.
     */
    public String getWaitingComment() {
        return this.waitingComment;
    }

    /**
     * LikedUser waiting comment without line breaks.
     *
     * @return LikedUser waiting comment, empty when unset.
     */
    public String getCrackWaitingComment() {
        // Null-guarded, unlike getCrackHitokoto; line breaks are stripped the same way.
        if (this.waitingComment == null) {
            return "";
        }
        return this.waitingComment.replaceAll("[\\r\\n]+", "").trim();
    }

    /**
     * TalkFlg getter.
     *
     * @return talk flag, false when unset.
     */
    public Boolean getTalkFlg() {
        // Never returns null despite the boxed type; unset counts as false.
        return this.talkFlag != null && this.talkFlag;
    }

    /**
     * TalkFlg setter.
     *
     * @param talkFlg talk flag.
     */
    public void setTalkFlg(Boolean talkFlg) {
        this.talkFlag = talkFlg;
    }

    /**
     * Other getter.
     *
     * @return map of 'other'
     */
    public HashMap<String, Object> getOther() {
        return this.other;
    }

    /**
     * Other setter.
     *
     * @param other map of 'other'
     */
    public void setOther(HashMap<String, Object> other) {
        this.other = other;
    }

    public Integer getBilling() {
        return this.billing;
    }

    public void setBilling(Integer billing) {
        this.billing = billing;
    }

    public void setBlogComment(Integer blogComment) {
        this.blogComment = blogComment;
    }

    public Integer getBlogComment() {
        return this.blogComment;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return this.date;
    }

    /**
     * Returns null when absent; seconds are multiplied to milliseconds as in convertLoginDate.
     */
    public Date convertDate() {
        if (this.date == null) {
            return null;
        }
        return new Date(this.date * 1000L);
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    /**
     * False when the response has no call block.
     */
    public boolean getCallVoiceActive() {
        return callStatus != null && callStatus.getCallVoiceActive();
    }

    /**
     * False when the response has no call block.
     */
    public boolean getCallVideoActive() {
        return callStatus != null && callStatus.getCallVideoActive();
    }
}
