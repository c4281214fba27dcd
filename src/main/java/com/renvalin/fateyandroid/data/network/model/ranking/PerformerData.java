/*
 * Holds one ranking entry as Gson parses it from JSON. It adds a current rank, a previous rank, a
 * status and a followed value to the fields inherited from MemberData, and each of these can also
 * be set through the constructor or the setters.
 */
package com.renvalin.fateyandroid.data.network.model.ranking;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.MemberData;

public class PerformerData extends MemberData {

    @SerializedName("rank")
    private int rank;

    @SerializedName("last_rank")
    private int lastRank;

    @SerializedName("status")
    private int status;

    /**
     * The JSON key is spelled "followd". Correcting it here to match the field name would leave
     * followed at 0 for every parsed entry.
     */
    @SerializedName("followd")
    private int followed;

    public PerformerData(int rank, int lastRank, int status, int followed) {
        this.rank = rank;
        this.lastRank = lastRank;
        this.status = status;
        this.followed = followed;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getFollowed() {
        return followed;
    }
}
