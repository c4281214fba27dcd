/*
 * A scroll listener for lists using StaggeredGridLayoutManager that asks the subclass for more
 * data when the last item comes into view. In immediate mode, onLoadMore fires once as soon as the
 * last item appears. In idle mode, reaching the end calls onPrepareLoad, scrolling back by one
 * item calls onLoadCancel, and the load starts only when scrolling stops at the end. isLoading
 * blocks further loads until the caller calls loadCompleted. Each callback is mirrored to the
 * footer, so a footer must be set before the list reaches its end.
 */
package com.renvalin.fateyandroid.custom.listener;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // 读到底，立即刷新
    public static final int LOAD_MORE_IMMEDIATE = 2;
    // 读到底，继续上拉，再刷新
    public static final int LOAD_MORE_IDLE = 1;
    @IntDef({LOAD_MORE_IMMEDIATE, LOAD_MORE_IDLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadMore {}

    // layout algorithm
    private StaggeredGridLayoutManager layoutManager;

    // load footer
    private LoadMoreFooter loadMoreFooter;

    /**
     * Furthest visible position from the previous onScrolled call, compared with the new one to
     * detect arriving at the end and stepping back from it.
     */
    private int lastVisibleItemPosition;

    // mode
    private int mLoadMoreMode = LOAD_MORE_IMMEDIATE;

    // enable
    private boolean enable = true;

    // loading
    private boolean isLoading = false;

    // postion
    private int[] lastPositions;

    /**
     * Leaves the footer unset; setFooter must be called before any load triggers.
     */
    public EndlessRecyclerViewScrollListener() {
    }

    public EndlessRecyclerViewScrollListener(LoadMoreFooter loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
    }

    public EndlessRecyclerViewScrollListener setFooter(LoadMoreFooter loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
        return this;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The layout manager is cached on first use, and the cast requires a
        // StaggeredGridLayoutManager.
        initLayoutManager(recyclerView);

        // Sized once to the span count at first scroll.
        if (lastPositions == null) {
            lastPositions = new int[layoutManager.getSpanCount()];
        }

        layoutManager.findLastVisibleItemPositions(lastPositions);
        // Each span reports its own last visible item; the largest is the furthest item on screen.
        // Example: spans reporting [10, 12] give 12.
        int lastVisibleItemPosition = findMax(lastPositions);

        if (enable && !isLoading) {
            // With no laid-out children nothing can be at the end, so no load is triggered.
            if (layoutManager.getChildCount() > 0) {

                if (mLoadMoreMode == LOAD_MORE_IMMEDIATE) {
                    // Fires only when the end is newly reached, so repeated scroll events while
                    // sitting at the end do not request again. Example: with 20 items, moving from
                    // 18 to 19 fires.
                    if (lastVisibleItemPosition != this.lastVisibleItemPosition
                            && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {

                        loadMoreFooter.onLoadMore();
                        onLoadMore(recyclerView);

                        // Stays set until loadCompleted, which blocks both scroll callbacks from
                        // triggering again.
                        isLoading = true;
                    }
                } else if (mLoadMoreMode == LOAD_MORE_IDLE) {
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        loadMoreFooter.onPrepareLoad();
                        onPrepareLoad(recyclerView);
                    }

                    // Moving from the last item back by exactly one cancels the pending idle-mode
                    // load.
                    if (this.lastVisibleItemPosition == layoutManager.getItemCount() - 1
                            && lastVisibleItemPosition == this.lastVisibleItemPosition - 1) {
                        loadMoreFooter.onLoadCancel();
                        onLoadCancel(recyclerView);
                    }
                }
            }
        }

        // Updated on every call, even while disabled or loading, so comparisons always use the
        // latest position.
        this.lastVisibleItemPosition = lastVisibleItemPosition;
    }

    private int findMax(int[] lastPositions) {
        // Assumes at least one span.
        int max = lastPositions[0];

        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        initLayoutManager(recyclerView);

        if (enable && !isLoading) {
            if (mLoadMoreMode == LOAD_MORE_IDLE) {
                // Relies on the position recorded by onScrolled; the load starts only once
                // scrolling has stopped with the last item visible.
                if (layoutManager.getChildCount() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    loadMoreFooter.onLoadMore();
                    onLoadMore(recyclerView);
                    isLoading = true;
                }
            }
        }
    }

    private void initLayoutManager(RecyclerView recyclerView) {
        if (layoutManager == null) {
            layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        }
    }

    /**
     * Switches between the two modes at any time; the setter returns this so it can be chained.
     */
    public EndlessRecyclerViewScrollListener setLoadMoreMode(@LoadMore int loadMoreMode) {
        mLoadMoreMode = loadMoreMode;
        return this;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The caller must invoke this when a load finishes; until then no further load is triggered.
     */
    public void loadCompleted() {
        isLoading = false;
        loadMoreFooter.onLoadCompleted();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public abstract void onLoadCancel(RecyclerView view);

    public abstract void onPrepareLoad(RecyclerView view);

    public abstract void onLoadMore(RecyclerView view);

}
