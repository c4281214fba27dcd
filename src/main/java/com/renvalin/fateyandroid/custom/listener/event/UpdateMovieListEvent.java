/*
 * Carries a single int tab position, fixed at construction with no range check.
 */
package com.renvalin.fateyandroid.custom.listener.event;

public class UpdateMovieListEvent {
    private int tabPos;

    public UpdateMovieListEvent(int tabPos) {
        this.tabPos = tabPos;
    }

    public int getTabPos() {
        return tabPos;
    }
}
