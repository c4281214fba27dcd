/*
 * Model of one blog post, read from JSON by Gson and passed between Android components as a
 * Parcelable. It holds the post text, times in seconds, the author, like counts and likers,
 * comments and moderation fields such as status and check. The two time fields become Date values
 * by multiplying by 1000. writeToParcel and the Parcel constructor must keep the same field order,
 * since a parcel stores no field names.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.custom.model.Comment;
import com.renvalin.fateyandroid.custom.model.LikedUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlogData extends ResponseData implements Parcelable {

    @SerializedName("blog_id")
    private Long blogId;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("writedate")
    private Long writeDate;

    @SerializedName("image")
    private String image;

    @SerializedName("user")
    private MemberData user;

    @SerializedName("like")
    private Integer like;

    @SerializedName("is_liked")
    private Integer isLiked;

    @SerializedName("like_user")
    private List<LikedUser> likedUserList;

    @SerializedName("category")
    private String category;

    @SerializedName("comments")
    private List<Comment> blogsCommentList;

    /**
     * Has no SerializedName, so Gson matches it only by the key "blogsCommentListSize". It is also
     * not parcelled, so a copy rebuilt from a Parcel reports 0 from getBlogsCommentListSize.
     */
    private Integer blogsCommentListSize;

    @SerializedName("entrydate")
    private Long entryDate;

    @SerializedName("comment_noread")
    private Integer unreadCmt;

    @SerializedName("status")
    private String status;

    @SerializedName("status_number")
    private Integer statusNumber;

    @SerializedName("view")
    private Integer view;

    @SerializedName("check")
    private String check;

    @SerializedName("check_number")
    private Integer checkNumber;

    public BlogData() {

    }

    /**
     * Sets every field except category and blogsCommentListSize. Here isLiked comes before like in
     * the argument list, the reverse of the field order, so callers must pass them in that order.
     */
    public BlogData(Long blogId, String title, String body, Long writeDate, String image, MemberData user, Integer isLiked, Integer like, List<LikedUser> likedUserList, List<Comment> blogsCommentList, Long entryDate, Integer unreadCmt, String status, Integer statusNumber, Integer view, String check, Integer checkNumber) {
        this.blogId = blogId;
        this.title = title;
        this.body = body;
        this.writeDate = writeDate;
        this.image = image;
        this.user = user;
        this.isLiked = isLiked;
        this.like = like;
        this.likedUserList = likedUserList;
        this.blogsCommentList = blogsCommentList;
        this.entryDate = entryDate;
        this.unreadCmt = unreadCmt;
        this.status = status;
        this.statusNumber = statusNumber;
        this.view = view;
        this.check = check;
        this.checkNumber = checkNumber;
    }

    public Long getBlogId() {
        return blogId;
    }

    public void setBlogId(Long blogId) {
        this.blogId = blogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Converts seconds to the milliseconds Date expects; for example, 1,600,000,000 becomes
     * 1,600,000,000,000 ms. writeDate must be non-null because it is unboxed for the multiply.
     */
    public Date convertWriteDate() {
        return new Date(writeDate * 1000);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public MemberData getUser() {
        return user;
    }

    public void setUser(MemberData user) {
        this.user = user;
    }

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIsLiked(Integer isLiked) {
        this.isLiked = isLiked;
    }

    public Integer getIsLiked() {
        return isLiked;
    }

    public void setLikedUserList(List<LikedUser> likedUserList) {
        this.likedUserList = likedUserList;
    }

    public List<LikedUser> getLikedUserList() {
        // Returns the stored list reference itself, or null when none was set.
        if (likedUserList != null) {
            return likedUserList;
        }

        return null;
    }

    public List<Comment> getBlogsCommentList() {
        if (blogsCommentList != null) {
            return blogsCommentList;
        }

        return null;
    }

    public void setBlogsCommentListSize(Integer blogsCommentListSize) {
        this.blogsCommentListSize = blogsCommentListSize;
    }

    /**
     * Falls back to 0 when the size was never set, so callers get a number even before
     * setBlogsCommentListSize is called.
     */
    public Integer getBlogsCommentListSize() {
        if (blogsCommentListSize != null) {
            return blogsCommentListSize;
        }

        return 0;
    }

    public Long getEntryDate() {
        return entryDate;
    }

    /**
     * Unlike convertWriteDate, a missing entryDate yields null instead of a Date; a set value is
     * multiplied by 1000 in the same way.
     */
    public Date getConvertedEntryDate() {
        if (entryDate == null) {
            return null;
        }

        return new Date(entryDate * 1000);
    }

    public Integer getUnreadCmt() {
        return unreadCmt;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStatusNumber() {
        return statusNumber;
    }

    public Integer getView() {
        return view;
    }

    public String getCheck() {
        return check;
    }

    public Integer getCheckNumber() {
        return checkNumber;
    }

    /**
     * The field order here is the wire format that BlogData(Parcel) reads back. writeValue carries
     * null for blogId, writeDate and view. writeInt and writeLong unbox their fields, so isLiked,
     * like, entryDate, unreadCmt, statusNumber and checkNumber must be non-null before parcelling.
     * blogsCommentListSize is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(blogId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeValue(writeDate);
        dest.writeString(image);
        dest.writeParcelable(user, flags);
        dest.writeInt(isLiked);
        dest.writeInt(like);
        dest.writeList(likedUserList);
        dest.writeString(category);
        dest.writeList(blogsCommentList);
        dest.writeLong(entryDate);
        dest.writeInt(unreadCmt);
        dest.writeString(status);
        dest.writeInt(statusNumber);
        dest.writeValue(view);
        dest.writeString(check);
        dest.writeInt(checkNumber);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reading one out of step
     * would shift every later read. Both lists are created fresh before readList fills them.
     */
    protected BlogData(Parcel in) {
        this.blogId = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.body = in.readString();
        this.writeDate = (Long) in.readValue(Long.class.getClassLoader());
        this.image = in.readString();
        this.user = in.readParcelable(CallStatus.class.getClassLoader());
        this.isLiked = in.readInt();
        this.like = in.readInt();
        this.likedUserList = new ArrayList<>();
        in.readList(this.likedUserList, LikedUser.class.getClassLoader());
        this.category = in.readString();
        this.blogsCommentList = new ArrayList<>();
        in.readList(this.blogsCommentList, Comment.class.getClassLoader());
        this.entryDate = in.readLong();
        this.unreadCmt = in.readInt();
        this.status = in.readString();
        this.statusNumber = in.readInt();
        this.view = (Integer) in.readValue(Integer.class.getClassLoader());
        this.check = in.readString();
        this.checkNumber = in.readInt();
    }

    /**
     * Lets Android rebuild a BlogData from a Parcel through the protected constructor and create
     * typed arrays.
     */
    public static final Creator<BlogData> CREATOR = new Creator<BlogData>() {
        @Override
        public BlogData createFromParcel(Parcel source) {
            return new BlogData(source);
        }

        @Override
        public BlogData[] newArray(int size) {
            return new BlogData[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
