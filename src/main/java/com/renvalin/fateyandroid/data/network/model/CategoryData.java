/*
 * Gson model holding categories as a TreeMap from integer keys to names, so iteration visits
 * entries in ascending key order. Gson parses the JSON object's string keys into Integer keys.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class CategoryData extends ResponseData {

    @SerializedName("category")
    private TreeMap<Integer, String> category;

    public CategoryData(TreeMap<Integer, String> category) {
        this.category = category;
    }

    public TreeMap<Integer, String> getCategory() {
        return category;
    }

    public void setCategory(TreeMap<Integer, String> category) {
        this.category = category;
    }
}
