/*
 * Carries one entry of a member list, ranking or detail screen as Gson maps it from the JSON, and
 * moves it between screens as a Parcelable. Boxed fields stay null when the JSON leaves them out,
 * while the int fields fall back to 0. writeToParcel and the Parcel constructor must walk the
 * fields in one and the same order, because a Parcel stores values without names; the nested Movie
 * keeps the same rule for its own three fields. A few getters derive values instead of returning a
 * field: a Date from the login seconds, the voice and video availability from the call block, the
 * advertisement test and an event flag that is never null.
 */
package com.renvalin.fateyandroid.data.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;

/**
 * A member as the lists, rankings and details show it. An entry of a member list can also be an
 * advertisement: it then carries a link, a name, contents and an image URL in body instead of a
 * member. Dates are in seconds.
 */
public class MemberData extends ResponseData implements Parcelable {

    @SerializedName("uid")
    protected Long uid;

    @SerializedName("gender")
    protected String gender;

    @SerializedName("handle")
    protected String handle;

    @SerializedName("picname")
    protected String picName;

    @SerializedName("age")
    protected Integer age;

    @SerializedName("logindate")
    protected Long loginDate;

    @SerializedName("joindate")
    protected Long joinDate;

    @SerializedName("region")
    protected String region;

    @SerializedName("hitokoto")
    protected String hitokoto;

    @SerializedName("taiki_comment")
    protected String waitingComment;

    @SerializedName("talkflg")
    protected Boolean talkFlg;

    /**
     * Null when the JSON has no call block; it is parcelled through CallStatus's own Parcelable
     * code, and a null is written and read back as null.
     */
    @SerializedName("call")
    protected CallStatus callStatus;

    /**
     * The untyped maps (other, ribbon, review) are parcelled with writeSerializable, which works
     * because HashMap is Serializable; each value inside must be Serializable as well or the write
     * fails.
     */
    @SerializedName("other")
    protected HashMap<String, Object> other;

    @SerializedName("id")
    protected String id;

    @SerializedName("body")
    protected String body;

    @SerializedName("sdate")
    protected String sdate;

    @SerializedName("edate")
    protected String edate;

    @SerializedName("name")
    protected String name;

    @SerializedName("link")
    protected String link;

    @SerializedName("contents")
    protected String contents;

    /**
     * Primitive counts: a JSON without blog_comment or blog_like leaves 0 here, not null.
     */
    @SerializedName("blog_comment")
    protected int blogComment;

    @SerializedName("blog_like")
    protected int blogLike;

    /**
     * 0 means the member has an unread reply from this user; null when the list does not say.
     */
    @SerializedName("read_reply")
    protected Integer readReply;

    /**
     * Primitive as well, so a missing newface reads as 0.
     */
    @SerializedName("newface")
    protected int newface;

    @SerializedName("ribbon")
    protected HashMap<String, Object> ribbon;

    /**
     * Boxed and possibly null; callers go through getIsEvent, which turns null into 0.
     */
    @SerializedName("is_event")
    protected Integer isEvent;

    @SerializedName("review")
    protected HashMap<String, Object> review;

    public MemberData() {
    }

    /**
     * Builds an entry known only by uid; every other boxed field stays null and every int field 0.
     */
    public MemberData(Long uid) {
        this.uid = uid;
    }

    /**
     * readReply arrives as a primitive int and is autoboxed, so an entry built here always has a
     * non-null readReply, unlike one parsed from JSON.
     */
    public MemberData(Long uid, String gender, String handle, String picName, Integer age, Long loginDate, Long joinDate, String region, String hitokoto, String waitingComment, Boolean talkFlg, CallStatus callStatus, HashMap<String, Object> other, String id, String body, String sdate, String edate, String name, String link, String contents, int blogComment, int blogLike, int readReply, int newface, HashMap<String, Object> ribbon, Integer isEvent, HashMap<String, Object> review) {
        this.uid = uid;
        this.gender = gender;
        this.handle = handle;
        this.picName = picName;
        this.age = age;
        this.loginDate = loginDate;
        this.joinDate = joinDate;
        this.region = region;
        this.hitokoto = hitokoto;
        this.waitingComment = waitingComment;
        this.talkFlg = talkFlg;
        this.callStatus = callStatus;
        this.other = other;
        this.id = id;
        this.body = body;
        this.sdate = sdate;
        this.edate = edate;
        this.name = name;
        this.link = link;
        this.contents = contents;
        this.blogComment = blogComment;
        this.blogLike = blogLike;
        this.readReply = readReply;
        this.newface = newface;
        this.ribbon = ribbon;
        this.isEvent = isEvent;
        this.review = review;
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

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getPicName() {
        return picName;
    }

    public Integer getAge() {
        return age;
    }

    public Long getLoginDate() {
        return loginDate;
    }

    /**
     * The last login as a Date, or null when it is not known.
     */
    public Date convertLoginDate() {
        if (loginDate == null) {
            return null;
        }
        // Seconds to milliseconds for Date: a loginDate of 90 gives 90000 ms. The unboxed Long is
        // multiplied as a long, so large second values do not overflow.
        return new Date(loginDate * 1000L);
    }

    public Long getJoinDate() {
        return joinDate;
    }

    public String getRegion() {
        return region;
    }

    public String getHitokoto() {
        return hitokoto;
    }

    public String getWaitingComment() {
        return waitingComment;
    }

    public void setWaitingComment(String waitingComment) {
        this.waitingComment = waitingComment;
    }

    public Boolean getTalkFlg() {
        return talkFlg;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    /**
     * False when the member has no call block.
     */
    public boolean getCallVoiceActive() {
        // The null check short-circuits, so a member without a call block is never dereferenced.
        return callStatus != null && callStatus.getCallVoiceActive();
    }

    /**
     * False when the member has no call block.
     */
    public boolean getCallVideoActive() {
        return callStatus != null && callStatus.getCallVideoActive();
    }

    public HashMap<String, Object> getOther() {
        return other;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getContents() {
        return contents;
    }

    /**
     * True for an advertisement entry, which carries a link instead of a member.
     */
    public boolean isAdvertising() {
        // An empty link counts as no link: an entry with link "" is treated as a member, not an
        // advertisement.
        return link != null && !link.isEmpty();
    }

    public int getBlogComment() {
        return blogComment;
    }

    public int getBlogLike() {
        return blogLike;
    }

    public Integer getReadReply() {
        return readReply;
    }

    public void setReadReply(Integer readReply) {
        this.readReply = readReply;
    }

    public int getNewface() {
        return newface;
    }

    public HashMap<String, Object> getRibbon() {
        return ribbon;
    }

    /**
     * 1 for a member taking part in the running event; 0 when the list does not say.
     */
    public Integer getIsEvent() {
        // Returns a non-null Integer so callers can unbox or compare it without a null check; e.g.
        // null becomes 0, 1 stays 1.
        return isEvent != null ? isEvent : 0;
    }

    public HashMap<String, Object> getReview() {
        return review;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    /**
     * Subclasses write their own fields after these; MemberData(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through writeValue, which stores a type tag and so carries null across;
        // writeString carries null as well.
        dest.writeValue(uid);
        dest.writeString(gender);
        dest.writeString(handle);
        dest.writeString(picName);
        dest.writeValue(age);
        dest.writeValue(loginDate);
        dest.writeValue(joinDate);
        dest.writeString(region);
        dest.writeString(hitokoto);
        dest.writeString(waitingComment);
        dest.writeValue(talkFlg);
        // flags are passed on so CallStatus writes itself under the same rules as this object.
        dest.writeParcelable(callStatus, flags);
        dest.writeSerializable(other);
        dest.writeString(id);
        dest.writeString(body);
        dest.writeString(sdate);
        dest.writeString(edate);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(contents);
        // Primitive ints are written bare with writeInt and read back with readInt; they cannot be
        // null.
        dest.writeInt(blogComment);
        dest.writeInt(blogLike);
        // readReply is boxed and may be null, hence writeValue here rather than writeInt.
        dest.writeValue(readReply);
        dest.writeInt(newface);
        dest.writeSerializable(ribbon);
        dest.writeValue(isEvent);
        dest.writeSerializable(review);
    }

    /**
     * The unchecked casts restore the three maps from readSerializable, which returns a plain
     * Serializable; the key and value types are not checked.
     */
    @SuppressWarnings("unchecked")
    protected MemberData(Parcel in) {
        // Each read must sit at the same position as its write above; a field added to only one
        // side, or in a different spot, makes every later field read the wrong bytes.
        uid = (Long) in.readValue(Long.class.getClassLoader());
        gender = in.readString();
        handle = in.readString();
        picName = in.readString();
        age = (Integer) in.readValue(Integer.class.getClassLoader());
        loginDate = (Long) in.readValue(Long.class.getClassLoader());
        joinDate = (Long) in.readValue(Long.class.getClassLoader());
        region = in.readString();
        hitokoto = in.readString();
        waitingComment = in.readString();
        talkFlg = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // CallStatus's class loader is passed so its CREATOR can be found while unparcelling.
        callStatus = in.readParcelable(CallStatus.class.getClassLoader());
        other = (HashMap<String, Object>) in.readSerializable();
        id = in.readString();
        body = in.readString();
        sdate = in.readString();
        edate = in.readString();
        name = in.readString();
        link = in.readString();
        contents = in.readString();
        blogComment = in.readInt();
        blogLike = in.readInt();
        readReply = (Integer) in.readValue(Integer.class.getClassLoader());
        newface = in.readInt();
        ribbon = (HashMap<String, Object>) in.readSerializable();
        isEvent = (Integer) in.readValue(Integer.class.getClassLoader());
        review = (HashMap<String, Object>) in.readSerializable();
    }

    /**
     * Bundle.getParcelable and Parcel.readParcelable look this field up to rebuild a MemberData.
     */
    public static final Creator<MemberData> CREATOR = new Creator<MemberData>() {
        @Override
        public MemberData createFromParcel(Parcel source) {
            // Rebuilds the entry through the protected Parcel constructor above.
            return new MemberData(source);
        }

        @Override
        public MemberData[] newArray(int size) {
            // The array slots start null; Parcel fills them when reading an array of members.
            return new MemberData[size];
        }
    };

    /**
     * One movie of a member's profile (FemaleMemberData "movie" list).
     */
    public static class Movie implements Parcelable {

        /**
         * Boxed, so written with writeValue and allowed to be null.
         */
        @SerializedName("kid")
        private Long kid;

        @SerializedName("thumbPath")
        private String thumbPath;

        @SerializedName("moviePath")
        private String moviePath;

        /**
         * FemaleDetailFragment passes the first movie's moviePath to its video player.
         */
        public String getMoviePath() {
            return moviePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Movie(Parcel) constructor reads them: kid, thumbPath, moviePath.
            dest.writeValue(kid);
            dest.writeString(thumbPath);
            dest.writeString(moviePath);
        }

        protected Movie(Parcel in) {
            kid = (Long) in.readValue(Long.class.getClassLoader());
            thumbPath = in.readString();
            moviePath = in.readString();
        }

        /**
         * Lets a Movie travel inside a Bundle or Parcel by itself.
         */
        public static final Creator<Movie> CREATOR = new Creator<Movie>() {
            @Override
            public Movie createFromParcel(Parcel source) {
                return new Movie(source);
            }

            @Override
            public Movie[] newArray(int size) {
                return new Movie[size];
            }
        };
    }
}
