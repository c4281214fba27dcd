/*
 * Extends MemberData with a list of picture strings and a list of Movie entries, and makes the
 * whole object Parcelable. The copy constructor lifts a plain MemberData into this type, leaving
 * gallery and movies null. writeToParcel lets MemberData write its part first, then writes the two
 * lists and a further run of member fields. The Parcel constructor must read in that same order,
 * starting with super(in), or every later value shifts.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FemaleMemberData extends MemberData {
    //List picture
    @SerializedName("gallery")
    private List<String> gallery;

    //List movie
    @SerializedName("movie")
    private List<Movie> movies;

    /**
     * Passes every base field to MemberData in the parent constructor's order and keeps only
     * gallery and movies here.
     */
    public FemaleMemberData(Long uid, String gender, String handle, String picName, Integer age, Long loginDate, Long joinDate, String region, String hitokoto, String waitingComment, Boolean talkFlg, CallStatus callStatus, HashMap<String, Object> other, String id, String body, String sdate, String edate, String name, String link, String contents, int blogComment, int blogLike, int readReply, int newface, List<String> gallery, List<Movie> movies, HashMap<String, Object> ribbon, Integer isEvent, HashMap<String, Object> review) {
        super(uid, gender, handle, picName, age, loginDate, joinDate, region, hitokoto, waitingComment, talkFlg, callStatus, other, id, body, sdate, edate, name, link, contents, blogComment, blogLike, readReply, newface, ribbon, isEvent, review);
        this.gallery = gallery;
        this.movies = movies;
    }

    /**
     * Sets only uid; every other field keeps its default.
     */
    public FemaleMemberData(long uid) {
        this.uid = uid;
    }

    public FemaleMemberData(){}

    /**
     * Copies each base field through its getter; gallery and movies stay null because MemberData
     * has neither.
     */
    public FemaleMemberData(MemberData data){
        super(data.getUid(), data.getGender(), data.getHandle(), data.getPicName(), data.getAge(), data.getLoginDate(), data.getJoinDate(), data.getRegion(), data.getHitokoto(), data.getWaitingComment(), data.getTalkFlg(), data.getCallStatus(), data.getOther(), data.getId(), data.getBody(), data.getSdate(), data.getEdate(), data.getName(), data.getLink(), data.getContents(), data.getBlogComment(), data.getBlogLike(), data.getReadReply(), data.getNewface(), data.getRibbon(), data.getIsEvent(), data.getReview());
    }


    public FemaleMemberData(List<String> gallery, List<Movie> movies) {
        this.gallery = gallery;
        this.movies = movies;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public void setGallery(List<String> gallery) {
        this.gallery = gallery;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovie(List<Movie> movies) {
        this.movies = movies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and the Parcel constructor calls super(in) first to consume
        // the same bytes.
        super.writeToParcel(dest, flags);
        // A null list is written as length -1 and comes back null from createStringArrayList.
        dest.writeStringList(this.gallery);
        // writeList stores each Movie through writeValue, so Movie must be a type that Parcel can
        // write.
        dest.writeList(this.movies);
        dest.writeValue(this.uid);
        dest.writeString(this.gender);
        dest.writeString(this.handle);
        dest.writeString(this.picName);
        dest.writeValue(this.age);
        dest.writeValue(this.loginDate);
        dest.writeValue(this.joinDate);
        dest.writeString(this.region);
        dest.writeString(this.hitokoto);
        dest.writeString(this.waitingComment);
        dest.writeValue(this.talkFlg);
        dest.writeParcelable(this.callStatus, flags);
        dest.writeSerializable(this.other);
        // readReply is parceled as a plain int: null is written as -1, so after a round trip the
        // field holds -1 rather than null.
        if (this.readReply == null) {
            dest.writeInt(-1);
        }else {
            dest.writeInt((int) this.readReply);
        }

        dest.writeInt(this.newface);

        dest.writeValue(this.isEvent);

        dest.writeSerializable(this.review);
    }

    protected FemaleMemberData(Parcel in) {
        super(in);
        this.gallery = in.createStringArrayList();
        // readList appends into an existing list, so a fresh ArrayList is created first; a null
        // movies list therefore comes back empty rather than null.
        this.movies = new ArrayList<>();
        in.readList(this.movies, Movie.class.getClassLoader());
        this.uid = (Long) in.readValue(Long.class.getClassLoader());
        this.gender = in.readString();
        this.handle = in.readString();
        this.picName = in.readString();
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
        this.loginDate = (Long) in.readValue(Long.class.getClassLoader());
        this.joinDate = (Long) in.readValue(Long.class.getClassLoader());
        this.region = in.readString();
        this.hitokoto = in.readString();
        this.waitingComment = in.readString();
        this.talkFlg = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.callStatus = in.readParcelable(CallStatus.class.getClassLoader());
        this.other = (HashMap<String, Object>) in.readSerializable();
        // The -1 sentinel is read back as is, so callers see -1 where the source had null.
        this.readReply = in.readInt();
        this.newface = in.readInt();
        this.isEvent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.review = (HashMap<String, Object>) in.readSerializable();
    }

    public static final Creator<FemaleMemberData> CREATOR = new Creator<FemaleMemberData>() {
        @Override
        public FemaleMemberData createFromParcel(Parcel source) {
            return new FemaleMemberData(source);
        }

        @Override
        public FemaleMemberData[] newArray(int size) {
            return new FemaleMemberData[size];
        }
    };
}
