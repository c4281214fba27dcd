/*
 * Gson model holding one int read from the bonus_max key, left at 0 when that key is absent.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;

public class ExtraModel {

    @SerializedName("bonus_max")
    private int bonusMax;

    public int getBonusMax() {
        return bonusMax;
    }

    public void setBonusMax(int bonusMax) {
        this.bonusMax = bonusMax;
    }

}
