/*
 * Gives every RecyclerView item the same pixel offset on all four sides. The second constructor
 * turns a dimen resource into pixels first. Neighbouring items get the gap twice; for example, an
 * 8 px offset leaves 16 px between items and 8 px at the outer edges.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Provide space between RecyclerView items in pixels.
 *
 * <pre>
 *     RecyclerView.addItemDecoration(
 *         new RecyclerItemSpace(context, R.dimen.dp_space));
 * </pre>
 */
public class RecyclerItemSpace extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public RecyclerItemSpace(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public RecyclerItemSpace(Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass set, so the same offset applies to every item,
        // including the first and last.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
