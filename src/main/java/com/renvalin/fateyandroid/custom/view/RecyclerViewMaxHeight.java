/*
 * Limits a RecyclerView's height to at most 128 dp by replacing the height spec it receives with
 * an AT_MOST spec of that size. The parent's own height constraint is dropped, while the width
 * spec is passed through unchanged.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom RecyclerView with maximal height
 *
 * Usage:
 *
 *      <view
 *            class="com.renvalin.fateyandroid.custom.view.RecyclerViewMaxHeight"
 *            android:scrollbars="vertical"/>
 */
public class RecyclerViewMaxHeight extends RecyclerView {

    public RecyclerViewMaxHeight(Context context) {
        super(context);
    }

    public RecyclerViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(dpToPx(128), MeasureSpec.AT_MOST));
    }

    private int dpToPx(int dp) {
        // Converts dp to px using densityDpi divided by 160; at 480 dpi the factor is 3, so 128 dp
        // becomes 384 px, with any fraction truncated.
        return (int) (dp * (getContext().getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
