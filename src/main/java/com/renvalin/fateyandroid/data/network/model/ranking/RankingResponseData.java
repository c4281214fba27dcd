package com.renvalin.fateyandroid.data.network.model.ranking;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.List;

/**
 * One page of a ranking (GET ranking), best rank first.
 */
public class RankingResponseData extends ResponseData {

    @SerializedName("performers")
    private List<PerformerData> performerDataList;

    public List<PerformerData> getPerformerDataList() {
        return performerDataList;
    }
}
