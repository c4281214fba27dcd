package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;

/**
 * {@link RecyclerView.ItemDecoration} that draws a divider line above each
 * item in a {@link RecyclerView}. The divider above the first item and the
 * divider below the last item are only drawn when enabled.
 * <p>
 * The height of the divider is determined by the intrinsic height of the
 * drawable. The left and right padding of the {@link RecyclerView} are
 * respected; divider drawing takes place inset from the padded view edge.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;

    private Drawable mDivider;

    /**
     * Creates a divider ItemDecoration that uses the specified
     * <code>drawable</code>.
     */
    public DividerItemDecoration(Drawable drawable) {
        mDivider = drawable;
    }

    /**
     * Create a divider ItemDecoration that uses the app's list_divider drawable.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.listDivider });
        // The divider always comes from R.drawable.list_divider; the attrs passed in do not select
        // it.
        mDivider = ContextCompat.getDrawable(context,R.drawable.list_divider);
        a.recycle();
    }

    /**
     * Create a divider ItemDecoration that uses the app's list_divider drawable.
     *
     * @param showFirstDivider draw a divider above the first item
     * @param showLastDivider draw a divider below the last item
     */
    public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
        this(context, attrs);

        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    public DividerItemDecoration(Drawable drawable, boolean showFirstDivider, boolean showLastDivider) {
        this(drawable);

        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider  ;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the RecyclerView's width minus its left and right padding, whatever the
        // child's own horizontal margins.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // Children are the attached views, not adapter positions, so after scrolling the topmost
        // visible item is the one that gets no divider.
        int startCount = 1;
        if (mShowFirstDivider){
            startCount = 0;
        }

        for (int i = startCount; i < childCount; i++){
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The divider starts at the top of the child's margin box and extends downward over
            // the child, since onDrawOver paints after the items. Example: top 100, topMargin 8
            // and intrinsic height 2 give bounds 92 to 94.
            final int top = child.getTop() - params.topMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        // The childCount check keeps an empty list from reading index -1.
        if (mShowLastDivider && childCount > 0){
            final View child = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int bottom = child.getBottom() + params.bottomMargin;
            // This divider sits inside the bottom of the last child's margin box and ends at its
            // lower edge.
            final int top = bottom - mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
