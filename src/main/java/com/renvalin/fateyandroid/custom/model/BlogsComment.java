/*
 * Comment record read from JSON through Gson field names and passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must stay in lockstep: both handle uid,
 * gender, billing, commentText and commentDate in that order, with billing preceded by a presence
 * byte. The user field is neither written nor read, so it comes back null after a parcel round
 * trip.
 */
package com.renvalin.fateyandroid.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Date;

public class BlogsComment extends ResponseData implements Parcelable {
    @SerializedName("uid")
    private long uid;
    @SerializedName("gender")
    private String gender;
    @SerializedName("billing")
    private Integer billing;
    @SerializedName("commenttext")
    private String commentText;
    @SerializedName("commentdate")
    private Long commentDate;
    @SerializedName("user")
    private MyData user;

    public BlogsComment() {
    }

    protected BlogsComment(Parcel in) {
        uid = in.readLong();
        gender = in.readString();
        // Reads the presence byte written by writeToParcel: 0 means billing was null, anything
        // else means an int follows.
        if (in.readByte() == 0) {
            billing = null;
        } else {
            billing = in.readInt();
        }
        commentText = in.readString();
        commentDate = in.readLong();
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances from
     * a parcel.
     */
    public static final Creator<BlogsComment> CREATOR = new Creator<BlogsComment>() {
        @Override
        public BlogsComment createFromParcel(Parcel in) {
            return new BlogsComment(in);
        }

        @Override
        public BlogsComment[] newArray(int size) {
            return new BlogsComment[size];
        }
    };

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public Long getCommentDate() {
        return commentDate;
    }

    public Date convertCommentDate() {
        // Treats commentDate as seconds and multiplies by 1000L for the epoch milliseconds Date
        // expects, e.g. 1600000000 becomes 1600000000000; requires a non-null commentDate.
        return new Date(commentDate * 1000L);
    }

    public void setCommentDate(Long commentDate) {
        this.commentDate = commentDate;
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

    public Integer getBilling() {
        return billing;
    }

    public void setBilling(Integer billing) {
        this.billing = billing;
    }

    public void setUser(MyData user) {
        this.user = user;
    }

    public MyData getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(gender);
        // The 0/1 flag lets the reader restore a null billing instead of reading a missing int.
        if (billing == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(billing);
        }
        dest.writeString(commentText);
        // Unboxes commentDate, so it must be non-null when parceling.
        dest.writeLong(commentDate);
    }
}
