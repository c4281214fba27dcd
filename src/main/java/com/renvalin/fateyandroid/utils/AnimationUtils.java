/*
 * Builds a 200 ms vertical slide for a view, moving it by slideIn times toYD pixels, either away
 * from its place or back into it.
 */
package com.renvalin.fateyandroid.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Animation Utils
 */
public class AnimationUtils {

    /**
     * animation slide in/out
     */
    public static Animation animationSlide(int slideIn, int toYD, boolean isBack) {
        Animation animation = null;
        AnimationSet animationSet = new AnimationSet(true);
        new TranslateAnimation(0, 0, 0, 0);

        // isBack starts at the offset and ends at rest, so slideIn 1 and toYD 300 start the view
        // 300 px lower.
        if (isBack) {
            animation = new TranslateAnimation(0, 0, slideIn * toYD, 0);
        } else {
            animation = new TranslateAnimation(0, 0, 0, slideIn * toYD);
        }
        animation.setDuration(200);
        animationSet.addAnimation(animation);
        return animation;
    }
}
