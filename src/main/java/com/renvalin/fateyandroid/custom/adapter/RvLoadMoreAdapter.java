/*
 * Wraps a subclass's items and, when a footer is switched on and a footer view is set, adds one
 * extra position at the end. The footer position gets the view type Integer.MIN_VALUE, which sends
 * it to a footer holder in both create and bind; every other position is passed to the getRv* and
 * onRv* methods unchanged.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renvalin.fateyandroid.custom.listener.EndlessRecyclerViewScrollListener;

/**
 * RecyclerView adapter with an optional load-more footer after the items. Subclasses give their
 * items through the getRv* / onRv* methods; the footer takes the last position and spans the
 * whole row of a StaggeredGridLayoutManager.
 */
public abstract class RvLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclass view types must differ from this value, or their rows would be treated as the
     * footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private View footerView;
    private boolean hasFooter;

    public abstract int getRvItemCount();

    public abstract int getRvItemViewType(int position);

    public abstract RecyclerView.ViewHolder onRvCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onRvBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Always refreshes the list, even when the same view is set again.
        notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        // Refreshes only when the flag actually changes.
        if (this.hasFooter != hasFooter) {
            this.hasFooter = hasFooter;
            notifyDataSetChanged();
        }
    }

    public boolean hasFooter() {
        // Both conditions are needed: setHasFooter(true) without a footer view adds no footer
        // position.
        return hasFooter && footerView != null;
    }

    /**
     * Attaches the scroll listener that asks for the next page when the list reaches its end.
     */
    public void setLoadMoreListener(RecyclerView recyclerView, EndlessRecyclerViewScrollListener listener) {
        // Only adds the listener to the RecyclerView; each call adds another listener.
        recyclerView.addOnScrollListener(listener);
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with a footer gives 11 positions, and the footer is at position
        // 10.
        return getRvItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == getRvItemCount()) {
            return TYPE_FOOTER;
        }
        return getRvItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The same footer view is reused for every footer holder, so it is first removed from
            // any earlier parent, because a view can have only one parent.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new FooterViewHolder(footerView);
        }
        return onRvCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is made to span every column of a staggered grid. Params of another kind are
        // left unchanged, and missing params are replaced with full-width, wrap-content staggered
        // params.
        if (holder instanceof FooterViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            } else if (lp == null) {
                StaggeredGridLayoutManager.LayoutParams footerLp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footerLp.setFullSpan(true);
                holder.itemView.setLayoutParams(footerLp);
            }
            return;
        }
        onRvBindViewHolder(holder, position);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
