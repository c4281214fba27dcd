/*
 * Callback for opening a ranking entry's detail, given the top-three list and the tapped index
 * within it.
 */
package com.renvalin.fateyandroid.custom.listener;

import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;

import java.util.List;

public interface OnRankItemClickListener {

    void onOpenDetail(List<PerformerData> topThreeList, int position);

}
