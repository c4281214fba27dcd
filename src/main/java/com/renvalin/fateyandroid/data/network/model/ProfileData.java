/*
 * Holds one user profile that Gson builds from the JSON keys named in each @SerializedName, and
 * lets that profile pass between Android components as a Parcelable. Gson fills the fields
 * directly. The setters and the full constructor build or change a profile in code. A Parcel
 * stores no field names, so writeToParcel and the Parcel constructor must move the fields in
 * exactly the same order, using matching read and write calls. CREATOR is the hook Android calls
 * to rebuild the object from that stream.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The fields use boxed types, so a key missing from the JSON stays null instead of turning into 0
 * or false.
 */
public class ProfileData extends ResponseData implements Parcelable {
    @SerializedName("uid")
    private Long uid;
    @SerializedName("gender")
    private String gender;
    @SerializedName("talkflg")
    private Boolean talkFlg;
    @SerializedName("call")
    protected CallStatus callStatus;
    @SerializedName("logindate")
    private Long loginDate;
    @SerializedName("handle")
    private String handle;
    @SerializedName("age")
    private Integer age;
    @SerializedName("joindate")
    private Long joinDate;
    @SerializedName("picname")
    private String picName;
    @SerializedName("region")
    private String region;
    @SerializedName("hitokoto")
    private String hitokoto;
    @SerializedName("other")
    private HashMap<String, Object> other;

    public ProfileData() {
    }

    public ProfileData(Long uid, String gender, Boolean talkFlg, CallStatus callStatus, Long loginDate, String handle, Integer age, Long joinDate, String picName, String region, String hitokoto, HashMap<String, Object> other) {
        this.uid = uid;
        this.gender = gender;
        this.talkFlg = talkFlg;
        this.callStatus = callStatus;
        this.loginDate = loginDate;
        this.handle = handle;
        this.age = age;
        this.joinDate = joinDate;
        this.picName = picName;
        this.region = region;
        this.hitokoto = hitokoto;
        this.other = other;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getTalkFlg() {
        // A null flag is read as false. A profile whose JSON lacked "talkflg" therefore answers
        // false, and this getter never returns null.
        return talkFlg != null && talkFlg;
    }

    public void setTalkFlg(Boolean talkFlg) {
        this.talkFlg = talkFlg;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public Long getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Long loginDate) {
        this.loginDate = loginDate;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(Long joinDate) {
        this.joinDate = joinDate;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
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

    public HashMap<String, Object> getOther() {
        return other;
    }

    public void setOther(HashMap<String, Object> other) {
        this.other = other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag ahead of the value, so a null Long, Boolean or Integer
        // survives the round trip. writeString also carries null.
        dest.writeValue(this.uid);
        dest.writeString(this.gender);
        dest.writeValue(this.talkFlg);
        // The caller's flags are passed on, so the nested CallStatus is written in the same
        // context as this object.
        dest.writeParcelable(this.callStatus, flags);
        dest.writeValue(this.loginDate);
        dest.writeString(this.handle);
        dest.writeValue(this.age);
        dest.writeValue(this.joinDate);
        dest.writeString(this.picName);
        dest.writeString(this.region);
        dest.writeString(this.hitokoto);
        // The map goes through Java serialization. Every value stored in it must be Serializable,
        // or writing the Parcel fails.
        dest.writeSerializable(this.other);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them: uid, gender, talkFlg, callStatus,
     * loginDate, handle, age, joinDate, picName, region, hitokoto, other. A new field has to go in
     * at the same position in both methods, or every later read picks up the wrong value.
     */
    protected ProfileData(Parcel in) {
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.gender = in.readString();
        this.talkFlg = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // The CallStatus class loader is passed so the nested object's CREATOR can be found during
        // unparcelling.
        this.callStatus = in.readParcelable(CallStatus.class.getClassLoader());
        this.loginDate = (Long) in.readValue(Long.class.getClassLoader());
        this.handle = in.readString();
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
        this.joinDate = (Long) in.readValue(Long.class.getClassLoader());
        this.picName = in.readString();
        this.region = in.readString();
        this.hitokoto = in.readString();
        // The cast is unchecked: whatever map was written comes back, and its key and value types
        // are not checked here.
        this.other = (HashMap<String, Object>) in.readSerializable();
    }

    /**
     * Android finds this static field by name when it recreates ProfileData objects, including
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ProfileData> CREATOR = new Parcelable.Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel source) {
            return new ProfileData(source);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };
}
