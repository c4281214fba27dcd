/*
 * Stand-in for CardContainerView of CardStackView (com.yuyakaido.android.cardstackview.internal), written
 * from the app's calls: the frame that holds one card of the stack; the app animates it (rotation,
 * translationX/Y) to swipe the top card away.
 */
package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class CardContainerView extends FrameLayout {
    public CardContainerView(Context context) {
        super(context);
    }

    /** Puts the card back where it lies in the stack, after a swipe or a drag that went back. */
    public void resetPosition() {
        setRotation(0f);
        setTranslationX(0f);
        setTranslationY(0f);
    }
}
