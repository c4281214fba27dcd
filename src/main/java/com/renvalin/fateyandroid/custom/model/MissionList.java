/*
 * Holds a map of Mission objects keyed by string and exposes it through a single getter with no
 * setter.
 */
package com.renvalin.fateyandroid.custom.model;

import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Map;

/**
 * MissionList.
 */
public class MissionList extends ResponseData {
    /**
     * MissionMap.
     */
    private Map<String, Mission> missionMap;

    /**
     * MissionMap.
     *
     * @return missionMap.
     */
    public Map<String, Mission> getMissionMap() {
        // Returns the stored map itself, which stays null until something fills the field.
        return this.missionMap;
    }
}
