/*
 * Mutable pair of a point bonus amount and a got flag, set through the constructor and changeable
 * through setters.
 */
package com.renvalin.fateyandroid.custom.model;

public class LoginBonus {
    private int pointBonus;
    private boolean got;

    public LoginBonus(int pointBonus, boolean got) {
        this.pointBonus = pointBonus;
        this.got = got;
    }

    public int getPointBonus() {
        return pointBonus;
    }

    public void setPointBonus(int pointBonus) {
        this.pointBonus = pointBonus;
    }

    public boolean isGot() {
        return got;
    }

    public void setGot(boolean got) {
        this.got = got;
    }
}
