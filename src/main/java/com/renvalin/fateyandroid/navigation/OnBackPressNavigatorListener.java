package com.renvalin.fateyandroid.navigation;

/**
 * Told when the navigator receives a back press.
 */
public interface OnBackPressNavigatorListener {
    void onBackPress();
}
