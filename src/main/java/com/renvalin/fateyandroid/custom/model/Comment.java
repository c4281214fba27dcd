package com.renvalin.fateyandroid.custom.model;

import android.os.Parcel;

/**
 * One entry of a blog's "comments" list. It has the JSON shape of the comments that GET
 * blogs/comment returns, so it is a BlogsComment; only its Parcel creator is its own.
 */
public class Comment extends BlogsComment {

    public Comment() {
    }

    protected Comment(Parcel in) {
        super(in);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
