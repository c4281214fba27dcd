/*
 * Gson model of one setting: a title, a parameter string and a map from integer keys to labels,
 * read-only once deserialized.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Map;

public class ProfileSetting extends ResponseData {
    @SerializedName("title")
    private String title;
    @SerializedName("parameter")
    private String parameter;
    /**
     * Same Map<Integer, String> shape that FormButton's map constructor accepts and turns into
     * key/value rows.
     */
    @SerializedName("values")
    private Map<Integer, String> values;

    public String getTitle() {
        return title;
    }

    public String getParameter() {
        return parameter;
    }

    public Map<Integer, String> getValues() {
        return values;
    }
}
