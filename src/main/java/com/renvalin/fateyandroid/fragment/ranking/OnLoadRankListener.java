/*
 * Callback that RankingCategoryFragment counts to know when all ranking pages have finished
 * loading.
 */
package com.renvalin.fateyandroid.fragment.ranking;

public interface OnLoadRankListener {
    void onLoadDone();
}
