/*
 * Stand-in for CardStackView (com.yuyakaido.android.cardstackview), written from the app's calls: a stack of
 * the adapter's cards, the top one (index getTopIndex) in front and the next ones behind it. The top card can
 * be dragged sideways (reported as dragging), let go past a third of the width it leaves to that side, or it
 * goes back (moved to origin); a tap is a click. swipe() runs the given animation on the top card. Each swipe
 * moves the top index on and is reported with its direction.
 */
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

public class CardStackView extends FrameLayout {
    private static final int VISIBLE_CARDS = 3;
    private static final float SWIPE_THRESHOLD = 1f / 3;

    public interface CardEventListener {
        void onCardDragging(boolean isReversed, float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private final CardContainerView[] containers = new CardContainerView[VISIBLE_CARDS];
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindCards();
        }

        @Override
        public void onInvalidated() {
            topIndex = 0;
            bindCards();
        }
    };
    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean swiping;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * The attrs go only to FrameLayout: none of the library's card stack attributes (visible
     * count, swipe threshold, swipe directions, overlays) are read, so this stub always shows
     * three cards and uses its fixed threshold.
     */
    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // the last child is drawn on top: containers[0], the top card, is added last
        for (int i = VISIBLE_CARDS - 1; i >= 0; i--) {
            containers[i] = new CardContainerView(context);
            addView(containers[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        topIndex = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindCards();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public CardContainerView getTopView() {
        return containers[0];
    }

    public void swipe(SwipeDirection direction, AnimatorSet animation, boolean notifyListener) {
        if (swiping || adapter == null || topIndex >= adapter.getCount()) {
            return;
        }
        swiping = true;
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                swiped(direction, notifyListener);
            }
        });
        animation.start();
    }

    private void swiped(SwipeDirection direction, boolean notifyListener) {
        swiping = false;
        topIndex++;
        containers[0].resetPosition();
        bindCards();
        if (notifyListener && listener != null) {
            listener.onCardSwiped(direction);
        }
    }

    /** Shows the adapter's cards from the top index in the containers, front to back. */
    private void bindCards() {
        int count = adapter == null ? 0 : adapter.getCount();
        topIndex = Math.min(topIndex, count);
        for (int i = 0; i < VISIBLE_CARDS; i++) {
            CardContainerView container = containers[i];
            int index = topIndex + i;
            View old = container.getChildCount() > 0 ? container.getChildAt(0) : null;
            container.removeAllViews();
            if (index < count) {
                container.addView(adapter.getView(index, old, container));
                // The cards behind the top one are shown at full size and with no offset, unlike
                // the library, which scales down and shifts each card that lies further back.
                container.setVisibility(VISIBLE);
            } else {
                container.setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return topCardTouched(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > touchSlop;
    }

    private boolean topCardTouched(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        }
        return !swiping && adapter != null && topIndex < adapter.getCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!topCardTouched(event)) {
            return false;
        }
        CardContainerView top = containers[0];
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(20f * dx / Math.max(1, getWidth()));
                    if (listener != null) {
                        listener.onCardDragging(false, dx / Math.max(1, getWidth()), dy / Math.max(1, getHeight()));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    top.resetPosition();
                    if (listener != null) {
                        listener.onCardClicked(topIndex);
                    }
                } else if (Math.abs(dx) > getWidth() * SWIPE_THRESHOLD) {
                    swiping = true;
                    // A drag here only ever gives Left or Right, taken from the sign of the
                    // horizontal distance; the library can also report Top and Bottom swipes when
                    // those directions are enabled.
                    SwipeDirection direction = dx < 0 ? SwipeDirection.Left : SwipeDirection.Right;
                    top.animate().translationX(Math.signum(dx) * getWidth() * 2).setDuration(200)
                            .withEndAction(() -> swiped(direction, true)).start();
                } else {
                    backToOrigin();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    backToOrigin();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void backToOrigin() {
        containers[0].animate().translationX(0f).translationY(0f).rotation(0f).setDuration(150)
                .withEndAction(() -> {
                    if (listener != null) {
                        listener.onCardMovedToOrigin();
                    }
                }).start();
    }
}
