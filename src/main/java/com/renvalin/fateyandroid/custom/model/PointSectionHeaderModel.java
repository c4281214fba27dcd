/*
 * Holds display data for a section header: two drawables, a SpannableString title and an int
 * background, all given to the constructor and replaceable through setters.
 */
package com.renvalin.fateyandroid.custom.model;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;

public class PointSectionHeaderModel {
    private Drawable iconLeft;
    private Drawable iconRight;
    private SpannableString title;
    /**
     * Kept as a plain int with no conversion here; callers decide how to apply it.
     */
    private int background;

    /**
     * No argument is checked, so either icon or the title may be null.
     */
    public PointSectionHeaderModel(Drawable iconLeft, Drawable iconRight, SpannableString title, int background) {
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.title = title;
        this.background = background;
    }

    public Drawable getIconLeft() {
        return iconLeft;
    }

    public void setIconLeft(Drawable iconLeft) {
        this.iconLeft = iconLeft;
    }

    public Drawable getIconRight() {
        return iconRight;
    }

    public void setIconRight(Drawable iconRight) {
        this.iconRight = iconRight;
    }

    public SpannableString getTitle() {
        return title;
    }

    public void setTitle(SpannableString title) {
        this.title = title;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
