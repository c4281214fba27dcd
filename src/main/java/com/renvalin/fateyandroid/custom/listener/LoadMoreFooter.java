/*
 * Receives the loading states driven by EndlessRecyclerViewScrollListener: prepare, load, cancel
 * and complete.
 */
package com.renvalin.fateyandroid.custom.listener;

public interface LoadMoreFooter {

    void onLoadCompleted();

    void onPrepareLoad();

    void onLoadMore();

    void onLoadCancel();

}
