/*
 * Models one media post from the server with its author, thumbnails, category map and like and
 * purchase state, and lets it move between Android components as a Parcelable. Gson fills the
 * fields by their keys, and the one public constructor sets all fields except duration and
 * isLiked. writeToParcel and the Parcel constructor pass thirteen values in one fixed order.
 * Thumbnails and user travel as nested Parcelables, and the category map travels through Java
 * serialization.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class FemaleMediaData extends ResponseData implements Parcelable {
    /**
     * Protected, unlike the other fields, so subclasses and code in the same package can read kid
     * and body directly.
     */
    @SerializedName("kid")
    protected Long kid;

    @SerializedName("body")
    protected String body;

    @SerializedName("writedate")
    private Long writeDate;

    @SerializedName("thumbnails")
    private ThumbnailsData thumbnailsData;

    @SerializedName("duration")
    private Integer duration;

    /**
     * Raw JSON object kept as a map; since it is parceled with writeSerializable, every value in
     * it must be Serializable for parceling to succeed.
     */
    @SerializedName("category")
    private HashMap<String, Object> category;

    @SerializedName("point")
    private String point;

    /**
     * Primitive, so a missing JSON key leaves it at 0.
     */
    @SerializedName("purchase")
    private int purchase;

    @SerializedName("user")
    private MemberData user;

    @SerializedName("readnum")
    private String readnum;

    @SerializedName("liked")
    private String liked;

    @SerializedName("expiredate")
    private String expiredate;

    @SerializedName("isliked")
    private Integer isLiked;

    /**
     * duration and isLiked are not parameters and stay null until Gson or a setter fills them.
     */
    public FemaleMediaData(Long kid, String body, Long writeDate, ThumbnailsData thumbnailsData, HashMap<String, Object> category, String point, int purchase, MemberData user, String readnum, String liked, String expiredate) {
        this.kid = kid;
        this.body = body;
        this.writeDate = writeDate;
        this.thumbnailsData = thumbnailsData;
        this.category = category;
        this.point = point;
        this.purchase = purchase;
        this.user = user;
        this.readnum = readnum;
        this.liked = liked;
        this.expiredate = expiredate;
    }

    public Long getKid() {
        return kid;
    }

    public void setKid(Long kid) {
        this.kid = kid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getWriteDate() {
        return writeDate;
    }

    public void setWriteDate(Long writeDate) {
        this.writeDate = writeDate;
    }

    public ThumbnailsData getThumbnailsData() {
        return thumbnailsData;
    }

    public void setThumbnailsData(ThumbnailsData thumbnailsData) {
        this.thumbnailsData = thumbnailsData;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public HashMap<String, Object> getCategory() {
        return category;
    }

    public void setCategory(HashMap<String, Object> category) {
        this.category = category;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getPurchase() {
        return purchase;
    }

    public void setPurchase(int purchase) {
        this.purchase = purchase;
    }

    public MemberData getUser() {
        return user;
    }

    public void setUser(MemberData user) {
        this.user = user;
    }

    public String getReadnum() {
        return readnum;
    }

    public void setReadnum(String readnum) {
        this.readnum = readnum;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public Integer getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Integer isLiked) {
        this.isLiked = isLiked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order here must match the Parcel constructor: kid, body, writeDate, thumbnails,
        // duration, category, point, purchase, user, readnum, liked, expiredate, isLiked.
        parcel.writeValue(kid);
        parcel.writeString(body);
        parcel.writeValue(writeDate);
        parcel.writeParcelable(thumbnailsData, i);
        parcel.writeValue(duration);
        parcel.writeSerializable(category);
        parcel.writeString(point);
        // writeValue boxes the int; the reader casts it back to Integer and unboxes it into the
        // primitive field.
        parcel.writeValue(purchase);
        parcel.writeParcelable(user, i);
        parcel.writeString(readnum);
        parcel.writeString(liked);
        parcel.writeString(expiredate);
        parcel.writeValue(isLiked);
    }

    public static final Creator<FemaleMediaData> CREATOR = new Creator<FemaleMediaData>() {
        @Override
        public FemaleMediaData createFromParcel(Parcel in) {
            return new FemaleMediaData(in);
        }

        @Override
        public FemaleMediaData[] newArray(int size) {
            return new FemaleMediaData[size];
        }
    };

    /**
     * Rebuilds the fields in write order; the nested Parcelables carry their class names, so each
     * is recreated by its own CREATOR.
     */
    protected FemaleMediaData(Parcel parcel) {
        kid = (Long) parcel.readValue(Long.class.getClassLoader());
        body = parcel.readString();
        writeDate = (Long) parcel.readValue(Long.class.getClassLoader());
        thumbnailsData = parcel.readParcelable(CallStatus.class.getClassLoader());
        duration = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // Unchecked cast: the map comes back as the type that was serialized, which is a HashMap
        // here.
        category = (HashMap<String, Object>) parcel.readSerializable();
        point = parcel.readString();
        purchase = (Integer) parcel.readValue(Integer.class.getClassLoader());
        user = parcel.readParcelable(CallStatus.class.getClassLoader());
        readnum = parcel.readString();
        liked = parcel.readString();
        expiredate = parcel.readString();
        isLiked = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

}
