/*
 * Stand-in for SwipeDirection of CardStackView (com.yuyakaido.android.cardstackview), written from the
 * app's calls: the side a card leaves the stack to.
 */
package com.yuyakaido.android.cardstackview;

public enum SwipeDirection {
    Left, Right
}
