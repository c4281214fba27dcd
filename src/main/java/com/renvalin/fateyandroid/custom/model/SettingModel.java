/*
 * Holds the option lists that a settings response returns, each a map from an integer code to its
 * display text, filled by Gson from the JSON keys in the annotations. Gson turns each JSON object
 * key, such as "3", into the Integer key 3, so lookups take the numeric code. The fields are set
 * only through the constructor or by Gson. The getters hand back the stored maps themselves rather
 * than copies.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Map;

/**
 * @Provided model class get setting list
 */
public class SettingModel extends ResponseData {

    @SerializedName("region")
    private Map<Integer, String> region;

    @SerializedName("blood")
    private Map<Integer, String> blood;

    @SerializedName("job")
    private Map<Integer, String> job;

    /**
     * The field named style reads the JSON key "opt3", while the JSON key "style" feeds bodyType
     * further down. A rename must keep these key-to-field pairings or the two lists swap.
     */
    @SerializedName("opt3")
    private Map<Integer, String> style;

    @SerializedName("hobby")
    private Map<Integer, String> hobby;

    /**
     * The JSON keys opt1 through opt9 map to fields in no numeric order, and opt7 and opt8 have no
     * field here, so Gson ignores those keys if the response sends them.
     */
    @SerializedName("opt1")
    private Map<Integer, String> sensitivePoint;

    @SerializedName("opt2")
    private Map<Integer, String> type;

    @SerializedName("opt5")
    private Map<Integer, String> freeTime;

    @SerializedName("opt6")
    private Map<Integer, String> favoritePosture;

    @SerializedName("opt9")
    private Map<Integer, String> registerType;

    @SerializedName("tall")
    private Map<Integer, String> tall;

    @SerializedName("style")
    private Map<Integer, String> bodyType;

    @SerializedName("opt4")
    private Map<Integer, String> star;

    /**
     * Each parameter is assigned to the field of the same name. The parameter order follows the
     * field declarations, not the numbering of their JSON keys.
     */
    public SettingModel(Map<Integer, String> region
            , Map<Integer, String> blood
            , Map<Integer, String> job
            , Map<Integer, String> style
            , Map<Integer, String> hobby
            , Map<Integer, String> sensitivePoint
            , Map<Integer, String> type
            , Map<Integer, String> freeTime
            , Map<Integer, String> favoritePosture
            , Map<Integer, String> registerType
            , Map<Integer, String> tall
            , Map<Integer, String> bodyType
            , Map<Integer, String> star) {
        this.region = region;
        this.blood = blood;
        this.job = job;
        this.style = style;
        this.hobby = hobby;
        this.sensitivePoint = sensitivePoint;
        this.type = type;
        this.freeTime = freeTime;
        this.favoritePosture = favoritePosture;
        this.registerType = registerType;
        this.tall = tall;
        this.bodyType = bodyType;
        this.star = star;
    }

    public Map<Integer, String> getRegion() {
        return region;
    }

    public Map<Integer, String> getBlood() {
        return blood;
    }

    public Map<Integer, String> getJob() {
        return job;
    }

    public Map<Integer, String> getStyle() {
        return style;
    }

    public Map<Integer, String> getHobby() {
        return hobby;
    }

    public Map<Integer, String> getSensitivePoint() {
        return sensitivePoint;
    }

    public Map<Integer, String> getType() {
        return type;
    }

    public Map<Integer, String> getFreeTime() {
        return freeTime;
    }

    public Map<Integer, String> getFavoritePosture() {
        return favoritePosture;
    }

    public Map<Integer, String> getRegisterType() {
        return registerType;
    }

    public Map<Integer, String> getTall() {
        return tall;
    }

    public Map<Integer, String> getBodyType() {
        return bodyType;
    }

    public Map<Integer, String> getStar() {
        return star;
    }

}
