/*
 * Lays out two children at the same place and uses a ViewDragHelper to slide the top (main) child
 * sideways, uncovering the child behind it. onLayout places both children, records the closed and
 * open rectangles, and applies the requested open or closed state. Touches go to the drag helper,
 * and computeScroll drives its settle animations frame by frame. Callbacks clamp the main view to
 * the revealed width, decide on release whether to open or close, report slide progress to the
 * SwipeListener, and map the helper's drag states to this class's states.
 */
package com.renvalin.fateyandroid.custom.swipelib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.renvalin.fateyandroid.R;

/**
 * Row layout with two children: the first (secondary) view lies behind, the second (main) view on
 * top. Dragging the main view sideways reveals the secondary view at the drag edge (attribute
 * dragEdge, left by default). Past half of the secondary width, or on a fling, it opens fully.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * The edges are bit values, 1 for left and 2 for right, read from the dragEdge attribute.
     */
    public static final int DRAG_EDGE_LEFT = 0x1;
    public static final int DRAG_EDGE_RIGHT = 0x1 << 1;

    /**
     * CLOSING and OPENING are set only by animated close and open calls; a drag sets DRAGGING, and
     * becoming idle resolves to either CLOSE or OPEN.
     */
    static final int STATE_CLOSE = 0;
    static final int STATE_CLOSING = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_OPENING = 3;
    static final int STATE_DRAGGING = 4;

    private static final int DEFAULT_MIN_FLING_VELOCITY = 300; // dp per second

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /**
     * Convenience base: override only the callbacks needed.
     */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private View mainView;
    private View secondaryView;
    /**
     * The closed rectangles are where onLayout placed the children. Only the main view has a
     * different open rectangle, because the secondary view stays in place and is uncovered by the
     * main view moving.
     */
    private final Rect rectMainClose = new Rect();
    private final Rect rectMainOpen = new Rect();
    private final Rect rectSecClose = new Rect();
    private final Rect rectSecOpen = new Rect();

    /**
     * Remembers the last open or close request so that the next onLayout applies it, even if the
     * request came before the rectangles existed.
     */
    private boolean isOpenBeforeInit = false;
    private volatile boolean isScrolling = false;
    private volatile boolean lockDrag = false;
    private int minFlingVelocity;
    private int state = STATE_CLOSE;
    private int dragEdge = DRAG_EDGE_LEFT;
    /**
     * The main view's left position at the last move, used to report a change only when the view
     * actually moved.
     */
    private int lastMainLeft = 0;
    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private DragStateChangeListener dragStateChangeListener;
    /**
     * The horizontal distance the touch has travelled since ACTION_DOWN, built up from prevX.
     */
    private float dragDist = 0;
    private float prevX = -1;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout);
            dragEdge = a.getInteger(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_LEFT);
            a.recycle();
        }
        // Converts 300 dp/s to pixels; for example, at density 3 the threshold is 900 px/s.
        minFlingVelocity = (int) (DEFAULT_MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback);
        // Edge tracking is enabled for every edge.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    /**
     * A locked layout cannot be dragged; open() and close() still work.
     */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return state == STATE_OPEN;
    }

    public boolean isClosed() {
        return state == STATE_CLOSE;
    }

    public void open(boolean animation) {
        isOpenBeforeInit = true;
        if (mainView == null) return;
        // An animated open starts a settle and relies on computeScroll to move the view each
        // frame, while an instant open stops any settle and lays out both children directly.
        if (animation) {
            state = STATE_OPENING;
            dragHelper.smoothSlideViewTo(mainView, rectMainOpen.left, rectMainOpen.top);
            notifyDragState(state);
        } else {
            state = STATE_OPEN;
            dragHelper.abort();
            mainView.layout(rectMainOpen.left, rectMainOpen.top, rectMainOpen.right, rectMainOpen.bottom);
            secondaryView.layout(rectSecOpen.left, rectSecOpen.top, rectSecOpen.right, rectSecOpen.bottom);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void close(boolean animation) {
        isOpenBeforeInit = false;
        if (mainView == null) return;
        if (animation) {
            state = STATE_CLOSING;
            dragHelper.smoothSlideViewTo(mainView, rectMainClose.left, rectMainClose.top);
            notifyDragState(state);
        } else {
            state = STATE_CLOSE;
            dragHelper.abort();
            mainView.layout(rectMainClose.left, rectMainClose.top, rectMainClose.right, rectMainClose.bottom);
            secondaryView.layout(rectSecClose.left, rectSecClose.top, rectSecClose.right, rectSecClose.bottom);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void notifyDragState(int s) {
        if (dragStateChangeListener != null) dragStateChangeListener.onDragStateChanged(s);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With two or more children, child 0 lies behind and child 1 is on top; onLayout later
        // sets both again from these positions.
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mainView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() < 2) {
            // Measuring needs both children, so fewer than two children fail at the first measure.
            throw new IllegalStateException("SwipeRevealLayout needs a secondary and a main view");
        }
        int desiredWidth = 0;
        int desiredHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            desiredWidth = Math.max(child.getMeasuredWidth(), desiredWidth);
            desiredHeight = Math.max(child.getMeasuredHeight(), desiredHeight);
        }
        // The wanted size is the largest child plus padding, which resolveSize then fits into the
        // parent's limits.
        desiredWidth += getPaddingLeft() + getPaddingRight();
        desiredHeight += getPaddingTop() + getPaddingBottom();
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        // Children that match the parent are measured again at the final size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A MATCH_PARENT child gets the final size minus padding, e.g. a width of 400 with 16
            // px padding on each side gives 368; other children keep their measured size, now as
            // an exact spec.
            int w = lp.width == LayoutParams.MATCH_PARENT ? width - getPaddingLeft() - getPaddingRight() : child.getMeasuredWidth();
            int h = lp.height == LayoutParams.MATCH_PARENT ? height - getPaddingTop() - getPaddingBottom() : child.getMeasuredHeight();
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        secondaryView = getChildAt(0);
        mainView = getChildAt(1);
        int left = getPaddingLeft();
        // The right edge is local to this view, so r - l is its width, e.g. r 500 and l 100 with
        // 10 px right padding gives 390.
        int right = Math.max(r - getPaddingRight() - l, 0);
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // With a right edge, children align to the right of the content area; otherwise they
            // align to the left. In both cases a child wider than the content area is cut to fit.
            if (dragEdge == DRAG_EDGE_RIGHT) {
                child.layout(Math.max(right - w, left), top, right, top + h);
            } else {
                child.layout(left, top, Math.min(left + w, right), top + h);
            }
        }
        // The rectangles are read from the positions just laid out, so this must come after the
        // loop and before open or close, which move the views to those rectangles.
        initRects();
        if (isOpenBeforeInit) {
            open(false);
        } else {
            close(false);
        }
        // Taken after the open or close call so that the layout itself does not look like a user
        // move to onViewPositionChanged.
        lastMainLeft = mainView.getLeft();
    }

    private void initRects() {
        rectMainClose.set(mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom());
        rectSecClose.set(secondaryView.getLeft(), secondaryView.getTop(), secondaryView.getRight(), secondaryView.getBottom());
        int secWidth = secondaryView.getWidth();
        // The open position shifts the main view by the secondary view's width, toward the right
        // for a left edge, e.g. a closed left of 0 with a width of 200 gives an open left of 200,
        // and toward the left for a right edge.
        int openLeft = dragEdge == DRAG_EDGE_LEFT ? rectMainClose.left + secWidth : rectMainClose.left - secWidth;
        rectMainOpen.set(openLeft, rectMainClose.top, openLeft + mainView.getWidth(), rectMainClose.bottom);
        rectSecOpen.set(rectSecClose);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to the drag helper, and returning true keeps the rest of the
        // gesture coming here.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, interception behaves like a plain ViewGroup and the drag helper never sees
        // the touch.
        if (lockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        accumulateDragDist(ev);
        boolean couldBecomeClick = couldBecomeClick(ev);
        boolean settling = dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING;
        boolean idleAfterScrolled = dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE && isScrolling;
        prevX = ev.getX();
        // A touch inside the main view that has moved less than the touch slop is left to the
        // children as a possible click. Otherwise the touch is taken while a settle is running, or
        // while the helper is idle but isScrolling is still set from a drag.
        return !couldBecomeClick && (settling || idleAfterScrolled);
    }

    private void accumulateDragDist(MotionEvent ev) {
        // A new gesture starts the distance at zero and skips adding, since prevX holds the
        // previous gesture's position.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragDist = 0;
            return;
        }
        dragDist += Math.abs(ev.getX() - prevX);
    }

    private boolean couldBecomeClick(MotionEvent ev) {
        boolean inMain = ev.getX() >= mainView.getLeft() && ev.getX() <= mainView.getRight()
                && ev.getY() >= mainView.getTop() && ev.getY() <= mainView.getBottom();
        return inMain && dragDist < dragHelper.getTouchSlop();
    }

    @Override
    public void computeScroll() {
        // Advances an animation started by smoothSlideViewTo and asks for another frame until the
        // animation ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Half of the secondary view's width, measured from the closed main edge, e.g. a closed left
     * of 0 with a width of 200 gives 100.
     */
    private int getHalfwayPivot() {
        return dragEdge == DRAG_EDGE_LEFT
                ? rectMainClose.left + secondaryView.getWidth() / 2
                : rectMainClose.right - secondaryView.getWidth() / 2;
    }

    private final ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if (lockDrag) return false;
            // Capture goes to the main view whichever child was touched, and returning false stops
            // the helper from also trying to capture the touched child.
            dragHelper.captureChildView(mainView, pointerId);
            return false;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Vertical moves are cancelled by keeping the current top.
            return child.getTop();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the main view between its closed and open positions, e.g. for a left edge with
            // a closed left of 0 and a width of 200, a left of 250 becomes 200 and -30 becomes 0.
            if (dragEdge == DRAG_EDGE_RIGHT) {
                return Math.max(Math.min(left, rectMainClose.left), rectMainClose.left - secondaryView.getWidth());
            }
            return Math.max(Math.min(left, rectMainClose.left + secondaryView.getWidth()), rectMainClose.left);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero range lets the helper start a horizontal drag, and the range is the width
            // that can be uncovered.
            return secondaryView.getWidth();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A fling faster than minFlingVelocity decides the result by its direction; otherwise
            // the position relative to the halfway pivot decides.
            boolean velRightExceeded = xvel >= minFlingVelocity;
            boolean velLeftExceeded = xvel <= -minFlingVelocity;
            int pivotHorizontal = getHalfwayPivot();
            if (dragEdge == DRAG_EDGE_RIGHT) {
                if (velRightExceeded) {
                    close(true);
                } else if (velLeftExceeded) {
                    open(true);
                } else if (mainView.getRight() < pivotHorizontal) {
                    open(true);
                } else {
                    close(true);
                }
            } else {
                if (velRightExceeded) {
                    open(true);
                } else if (velLeftExceeded) {
                    close(true);
                } else if (mainView.getLeft() < pivotHorizontal) {
                    close(true);
                } else {
                    open(true);
                }
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Reports to the listener only when the left position changed since the last call; the
            // exact closed and open positions report closed and opened, and anything between
            // reports a fraction.
            boolean isMoved = mainView.getLeft() != lastMainLeft;
            if (swipeListener != null && isMoved) {
                if (mainView.getLeft() == rectMainClose.left) {
                    swipeListener.onClosed(SwipeRevealLayout.this);
                } else if (mainView.getLeft() == rectMainOpen.left) {
                    swipeListener.onOpened(SwipeRevealLayout.this);
                } else {
                    // The fraction is the distance from the closed position divided by the
                    // secondary width, e.g. moved 50 px with a width of 200 gives 0.25.
                    float slideOffset = (float) Math.abs(mainView.getLeft() - rectMainClose.left) / secondaryView.getWidth();
                    swipeListener.onSlide(SwipeRevealLayout.this, slideOffset);
                }
            }
            lastMainLeft = mainView.getLeft();
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            super.onViewDragStateChanged(dragState);
            int prevState = state;
            switch (dragState) {
                case ViewDragHelper.STATE_DRAGGING:
                    state = STATE_DRAGGING;
                    isScrolling = true;
                    break;
                case ViewDragHelper.STATE_IDLE:
                    // Once idle, any position other than fully closed counts as open, and
                    // isScrolling is cleared so that touches are no longer intercepted for that
                    // reason.
                    state = mainView.getLeft() == rectMainClose.left ? STATE_CLOSE : STATE_OPEN;
                    isScrolling = false;
                    break;
            }
            // The drag-state listener is told only about real changes of this class's state.
            if (prevState != state) {
                notifyDragState(state);
            }
        }
    };
}
