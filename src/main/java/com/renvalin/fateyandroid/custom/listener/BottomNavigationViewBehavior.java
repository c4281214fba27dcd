/*
 * A CoordinatorLayout behavior that slides the attached bottom bar down out of view as content is
 * scrolled and back up as it scrolls the other way. currentPos holds the bar's current downward
 * offset, kept between 0 and childHeight. Each nested scroll first goes through
 * onStartNestedScroll, which recomputes childHeight from the visible indicator views.
 * onNestedPreScroll then moves the bar by each scroll delta and animates it to the new offset.
 */
package com.renvalin.fateyandroid.custom.listener;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.renvalin.fateyandroid.R;

/**
 * Behavior for bottom navigation bar.
 */
public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {
    private static final int DURATION = 300;
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Offset already applied to the bar; stays null until the first scroll event.
     */
    private Integer currentPos = null;
    /**
     * Distance the bar travels to be fully hidden, recomputed at the start of every gesture.
     */
    private int childHeight;

    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        ImageView ivNewBlogIndicator = child.findViewById(R.id.iv_new_blog);
        ImageView ivNewEvent = child.findViewById(R.id.imgEventApp);
        // The blog indicator's height is subtracted and the event image's height is added.
        // Example: a 160px bar with a 20px indicator showing gives 140, while a 30px event image
        // showing gives 190.
        int ignoreHeight = 0;
        if (ivNewBlogIndicator.getVisibility() == View.VISIBLE) {
            ignoreHeight = ivNewBlogIndicator.getHeight();
        } else if (ivNewEvent.getVisibility() == View.VISIBLE) {
            ignoreHeight = -ivNewEvent.getHeight();
        }
        childHeight = child.getHeight() - ignoreHeight;
        // Only vertical nested scrolls are followed; returning false means the later callbacks are
        // not delivered.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        if (currentPos == null) {
            currentPos = 0;
        }
        // Negative dy moves the bar back up; a delta of at least the full height snaps it to 0
        // first.
        if (dy < 0) {
            if (dy <= -childHeight) {
                animate(child, 0, currentPos);
                currentPos = 0;
            }
            // Partial move, clamped at 0. Example: currentPos 100 and dy -30 animate to 70; dy
            // -150 clamps to 0.
            if (currentPos + dy > 0) {
                animate(child, currentPos + dy, currentPos);
                currentPos += dy;
            } else {
                animate(child, 0, currentPos);
                currentPos = 0;
            }
        } else {
            // Positive dy pushes the bar down, snapping to fully hidden for a delta of at least
            // childHeight.
            if (dy >= childHeight) {
                animate(child, childHeight, currentPos);
                currentPos = childHeight;
            }
            // Partial move, clamped at childHeight. Example: childHeight 140, currentPos 100, dy
            // 30 gives 130; dy 50 clamps to 140.
            if (currentPos + dy < childHeight) {
                animate(child, currentPos + dy, currentPos);
                currentPos += dy;
            } else {
                animate(child, childHeight, currentPos);
                currentPos = childHeight;
            }
        }
    }

    /**
     * The animator runs from the third argument to the second, so callers pass the target offset
     * first and the current offset second.
     */
    private void animate(View child, int from, int to) {
        ObjectAnimator ty = ObjectAnimator.ofFloat(child, "translationY", to, from);
        ty.setDuration(DURATION);
        ty.setInterpolator(INTERPOLATOR);
        ty.start();
    }

    /**
     * Slides the bar from the full-hide offset back to 0 with the same timing, without touching
     * currentPos.
     */
    private void show(View child) {
        ObjectAnimator ty = ObjectAnimator.ofFloat(child, "translationY", childHeight, 0);
        ty.setDuration(DURATION);
        ty.setInterpolator(INTERPOLATOR);
        ty.start();
    }

}
