/*
 * Gson model of one review: an id, rank, text, flag, date, an id string under "clogid", a
 * category, and a nested Reviewee object. Every field is boxed, so a missing key stays null. Every
 * field is protected, so same-package code and subclasses can read it directly. The class declares
 * no constructor, so only the implicit no-argument one exists, and values come from Gson or the
 * setters.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class ReviewVideoCall extends ResponseData {
    @SerializedName("reviewid")
    protected Integer reviewid;
    @SerializedName("rank")
    protected Integer rank;
    @SerializedName("rvtext")
    protected String rvtext;
    @SerializedName("rvflag")
    protected Integer rvflag;
    @SerializedName("rvdate")
    protected Long rvdate;
    @SerializedName("clogid")
    protected String clogid;
    @SerializedName("category")
    protected Integer category;
    /**
     * The JSON key "reviewer" fills the reviewee field. Gson parses that nested object into a
     * Reviewee.
     */
    @SerializedName("reviewer")
    protected Reviewee reviewee;

    public Integer getReviewid() {
        return reviewid;
    }

    public void setReviewid(Integer reviewid) {
        this.reviewid = reviewid;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getRvtext() {
        return rvtext;
    }

    public void setRvtext(String rvtext) {
        this.rvtext = rvtext;
    }

    public Integer getRvflag() {
        return rvflag;
    }

    public void setRvflag(Integer rvflag) {
        this.rvflag = rvflag;
    }

    public Long getRvdate() {
        return rvdate;
    }

    public void setRvdate(Long rvdate) {
        this.rvdate = rvdate;
    }

    public String getClogid() {
        return clogid;
    }

    public void setClogid(String clogid) {
        this.clogid = clogid;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Reviewee getReviewee() {
        return reviewee;
    }

    public void setReviewee(Reviewee reviewee) {
        this.reviewee = reviewee;
    }
}
