/*
 * Describes one posted movie entry as parsed by Gson. Text and counters sit in plain fields, while
 * thumbnails, stream locations and the posting member are nested objects (ThumbnailsData,
 * MoviePathData, MemberData) built from the sub-objects under "thumbPath", "moviePath" and "user".
 * The two lists and every nested object are held by reference and returned as is by the getters,
 * so a caller that edits a returned list changes this object too. Boxed fields read null when
 * their key is absent; duration, a primitive int, reads 0 instead.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MovieDetailData extends ResponseData{
    @SerializedName("kid")
    private String kid;

    @SerializedName("bbsid")
    private String bbsId;

    @SerializedName("body")
    private String body;

    @SerializedName("writedate")
    private Long writeDate;

    @SerializedName("readnum")
    private Integer readNum;

    @SerializedName("like")
    private Integer like;

    /**
     * The "thumbPath" key must hold a JSON object matching ThumbnailsData. A plain string there
     * makes Gson fail the whole parse with a JsonSyntaxException rather than leave this field
     * null.
     */
    @SerializedName("thumbPath")
    private ThumbnailsData thumbnailsData;

    @SerializedName("moviePath")
    private MoviePathData moviePath;

    @SerializedName("imagePath")
    private ArrayList<String> imagePath;

    @SerializedName("duration")
    private int duration;

    @SerializedName("category")
    private ArrayList<String> category;

    /**
     * Typed as String. Gson's string adapter also accepts a JSON number here and stores its text,
     * so "point": 120 becomes "120".
     */
    @SerializedName("point")
    private String point;

    /**
     * The JSON key "purchased" fills the field named purchase. As a Boolean it has three states,
     * so callers must handle null (key missing) separately from false.
     */
    @SerializedName("purchased")
    private Boolean purchase;

    @SerializedName("liked")
    private Boolean liked;

    @SerializedName("faved")
    private Boolean faved;

    @SerializedName("user")
    private MemberData user;

    /**
     * There is no no-argument constructor, so this all-argument form is the only way to build an
     * instance in code. Under default settings Gson creates instances without calling it, so
     * nothing placed here runs during parsing.
     */
    public MovieDetailData(String kid, String bbsId, String body, Long writeDate, Integer readNum, Integer like, ThumbnailsData thumbnailsData, MoviePathData moviePath, ArrayList<String> imagePath, int duration, ArrayList<String> category, String point, Boolean purchase, Boolean liked, Boolean faved, MemberData user) {
        this.kid = kid;
        this.bbsId = bbsId;
        this.body = body;
        this.writeDate = writeDate;
        this.readNum = readNum;
        this.like = like;
        this.thumbnailsData = thumbnailsData;
        this.moviePath = moviePath;
        this.imagePath = imagePath;
        this.duration = duration;
        this.category = category;
        this.point = point;
        this.purchase = purchase;
        this.liked = liked;
        this.faved = faved;
        this.user = user;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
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

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public ThumbnailsData getThumbnailsData() {
        return thumbnailsData;
    }

    public void setThumbnailsData(ThumbnailsData thumbnailsData) {
        this.thumbnailsData = thumbnailsData;
    }

    public MoviePathData getMoviePath() {
        return moviePath;
    }

    public void setMoviePath(MoviePathData moviePath) {
        this.moviePath = moviePath;
    }

    public ArrayList<String> getImagePath() {
        return imagePath;
    }

    public void setImagePath(ArrayList<String> imagePath) {
        this.imagePath = imagePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<String> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<String> category) {
        this.category = category;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public Boolean getPurchase() {
        return purchase;
    }

    public void setPurchase(Boolean purchase) {
        this.purchase = purchase;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Boolean getFaved() {
        return faved;
    }

    public void setFaved(Boolean faved) {
        this.faved = faved;
    }

    public MemberData getUser() {
        return user;
    }

    public void setUser(MemberData user) {
        this.user = user;
    }
}
