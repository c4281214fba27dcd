/*
 * Stand-in for LottieAnimationView (com.airbnb.lottie), written from the app's calls: a plain ImageView
 * whose playAnimation runs the progress from min to max (at the set speed) and shows it as the image level
 * (0..10000), so a level drawable set on it follows the animation. No Lottie composition is read.
 */
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private static final long FULL_DURATION_MS = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float speed = 1f;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.addUpdateListener(a -> setImageLevel(Math.round((float) a.getAnimatedValue() * 10000)));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void playAnimation(float minProgress, float maxProgress) {
        animator.cancel();
        animator.setFloatValues(minProgress, maxProgress);
        float share = Math.abs(maxProgress - minProgress);
        animator.setDuration((long) (FULL_DURATION_MS * share / Math.max(Math.abs(speed), 0.01f)));
        animator.start();
    }
}
