/*
 * Gson model for a login reward result: a type string, a point count, a day count and a nested
 * CLoginData. CLoginData holds a total, a term, a default point value and a map of milestone
 * points keyed by string. Both classes take every field through one constructor and expose getters
 * and setters.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CLoginValue extends ResponseData {
    @SerializedName("type")
    private String type;
    @SerializedName("point")
    private int point;
    @SerializedName("day")
    private int day;
    @SerializedName("data")
    private CLoginData cLoginData;

    /**
     * Stores all four values as given, with no null check on cLoginData.
     */
    public CLoginValue(String type, int point, int day, CLoginData cLoginData) {
        this.type = type;
        this.point = point;
        this.day = day;
        this.cLoginData = cLoginData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public CLoginData getcLoginData() {
        return cLoginData;
    }

    public void setcLoginData(CLoginData cLoginData) {
        this.cLoginData = cLoginData;
    }

    /**
     * This is an inner (non-static) class, so each instance is bound to an enclosing CLoginValue,
     * and code outside it needs an outer instance to construct one.
     */
    public class CLoginData {
        @SerializedName("total")
        private int total;
        @SerializedName("term")
        private int term;
        @SerializedName("default_point")
        private int defaultPoint;
        /**
         * Map from string keys to integer point values, filled from a JSON object; the key format
         * is set by the response, not by this class.
         */
        @SerializedName("milestone_point")
        private HashMap<String, Integer> milestonePoint;

        /**
         * Takes term before total, the reverse of the field order, so callers must pass them in
         * that order.
         */
        public CLoginData(int term, int total, int defaultPoint, HashMap<String, Integer> milestonePoint) {
            this.total = total;
            this.term = term;
            this.defaultPoint = defaultPoint;
            this.milestonePoint = milestonePoint;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTerm() {
            return term;
        }

        public void setTerm(int term) {
            this.term = term;
        }

        public int getDefaultPoint() {
            return defaultPoint;
        }

        public void setDefaultPoint(int defaultPoint) {
            this.defaultPoint = defaultPoint;
        }

        public HashMap<String, Integer> getMilestonePoint() {
            return milestonePoint;
        }

        public void setMilestonePoint(HashMap<String, Integer> milestonePoint) {
            this.milestonePoint = milestonePoint;
        }
    }
}
