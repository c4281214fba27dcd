package com.renvalin.fateyandroid.custom.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Layout whose first child can be dragged away from one edge to close the screen. Past a quarter
 * of the way (or on a fast fling) the child slides out; the SwipeBackLayoutListener is then told,
 * or, without one, the hosting activity finishes. Drag progress goes to the SwipeBackListener.
 */
public class SwipeBackLayout extends ViewGroup {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * fractionAnchor: drag distance over the finish threshold; fractionScreen: drag distance over
     * the whole width or height.
     */
    public interface SwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    public interface SwipeBackLayoutListener {
        void onDismiss();
    }

    private static final float BACK_FACTOR = 0.25f;
    private static final double AUTO_FINISHED_SPEED_LIMIT = 2000.0;

    private DragEdge dragEdge = DragEdge.LEFT;
    private final ViewDragHelper viewDragHelper;
    private View target;
    private int verticalDragRange = 0;
    private int horizontalDragRange = 0;
    private int draggingOffset;
    private float finishAnchor = 0;
    private SwipeBackListener swipeBackListener;
    private SwipeBackLayoutListener listener;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setListener(SwipeBackLayoutListener listener) {
        this.listener = listener;
    }

    private void ensureTarget() {
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() == 0) return;
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) return;
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int childWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, left + childWidth, top + childHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        verticalDragRange = h;
        horizontalDragRange = w;
        switch (dragEdge) {
            case TOP:
            case BOTTOM:
                finishAnchor = verticalDragRange * BACK_FACTOR;
                break;
            case LEFT:
            case RIGHT:
                finishAnchor = horizontalDragRange * BACK_FACTOR;
                break;
        }
    }

    private int getDragRange() {
        switch (dragEdge) {
            case TOP:
            case BOTTOM:
                return verticalDragRange;
            default:
                return horizontalDragRange;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (target == null || !isEnabled()) return false;
        try {
            return viewDragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (target == null) return super.onTouchEvent(event);
        try {
            viewDragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean canChildScroll() {
        switch (dragEdge) {
            case LEFT:
                return target.canScrollHorizontally(-1);
            case RIGHT:
                return target.canScrollHorizontally(1);
            case TOP:
                return target.canScrollVertically(-1);
            default:
                return target.canScrollVertically(1);
        }
    }

    private void finish() {
        if (listener != null) {
            listener.onDismiss();
        } else if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.finish();
            activity.overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == target && !canChildScroll();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return (dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM) ? verticalDragRange : 0;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT) ? horizontalDragRange : 0;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int result = 0;
            if (dragEdge == DragEdge.TOP) {
                result = Math.min(Math.max(top, getPaddingTop()), verticalDragRange);
            } else if (dragEdge == DragEdge.BOTTOM) {
                result = Math.min(Math.max(top, -verticalDragRange), getPaddingTop());
            }
            return result;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int result = 0;
            if (dragEdge == DragEdge.LEFT) {
                result = Math.min(Math.max(left, getPaddingLeft()), horizontalDragRange);
            } else if (dragEdge == DragEdge.RIGHT) {
                result = Math.min(Math.max(left, -horizontalDragRange), getPaddingLeft());
            }
            return result;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            draggingOffset = (dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM) ? Math.abs(top) : Math.abs(left);
            float fractionAnchor = finishAnchor > 0 ? draggingOffset / finishAnchor : 0;
            if (fractionAnchor >= 1) fractionAnchor = 1;
            int range = getDragRange();
            float fractionScreen = range > 0 ? (float) draggingOffset / range : 0;
            if (fractionScreen >= 1) fractionScreen = 1;
            if (swipeBackListener != null) {
                swipeBackListener.onViewPositionChanged(fractionAnchor, fractionScreen);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && draggingOffset == getDragRange() && draggingOffset > 0) {
                finish();
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (draggingOffset == 0) return;
            if (draggingOffset == getDragRange()) return;
            boolean isBack = false;
            switch (dragEdge) {
                case LEFT:
                    isBack = xvel > AUTO_FINISHED_SPEED_LIMIT || (xvel >= 0 && draggingOffset >= finishAnchor);
                    break;
                case RIGHT:
                    isBack = xvel < -AUTO_FINISHED_SPEED_LIMIT || (xvel <= 0 && draggingOffset >= finishAnchor);
                    break;
                case TOP:
                    isBack = yvel > AUTO_FINISHED_SPEED_LIMIT || (yvel >= 0 && draggingOffset >= finishAnchor);
                    break;
                case BOTTOM:
                    isBack = yvel < -AUTO_FINISHED_SPEED_LIMIT || (yvel <= 0 && draggingOffset >= finishAnchor);
                    break;
            }
            int finalLeft = 0;
            int finalTop = 0;
            if (isBack) {
                switch (dragEdge) {
                    case LEFT:
                        finalLeft = horizontalDragRange;
                        break;
                    case RIGHT:
                        finalLeft = -horizontalDragRange;
                        break;
                    case TOP:
                        finalTop = verticalDragRange;
                        break;
                    case BOTTOM:
                        finalTop = -verticalDragRange;
                        break;
                }
            }
            if (viewDragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        }
    }
}
