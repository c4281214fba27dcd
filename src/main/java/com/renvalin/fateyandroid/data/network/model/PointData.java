package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Points granted by the server (purchase receipt, login bonus).
 */
public class PointData extends ResponseData {

    @SerializedName("point")
    private int point;

    public int getPoint() {
        return point;
    }
}
