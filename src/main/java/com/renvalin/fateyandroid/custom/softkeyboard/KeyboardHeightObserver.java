package com.renvalin.fateyandroid.custom.softkeyboard;

/**
 * Interface for classes that need to be notified when the visible height of the keyboard changes.
 * <p>
 * On this class, Preview the onKeyboardHeightChanged event.
 */
public interface KeyboardHeightObserver {

    /**
     * @param keyboardHeight
     * @param keyboardOrientation
     *
     * Preview height change of the view adjusted for visible keyboard
     *
     * keyboardHeight > 0 means is showing
     * keyboardHeight = 0 means is hiding
     */
    void onKeyboardHeightChanged(int keyboardHeight, int keyboardOrientation);
}
