package com.renvalin.fateyandroid.navigation;

import androidx.fragment.app.Fragment;

/**
 * Shows fragments one at a time in an activity's content area, keeping a back stack.
 */
public interface ExtendedNavigator {

    /**
     * Replaces the shown fragment with the given one, adding the change to the back stack.
     */
    void replace(Fragment fragment);

    /**
     * Pops the top back stack entry; returns false when there was none.
     */
    boolean pop();

    Fragment getTopFragment();

    /**
     * Hands the back press to the listener when one is set.
     */
    void onBackPressed();

    void setOnBackPressListener(OnBackPressNavigatorListener listener);
}
