/*
 * Gson model for point and payment settings: a method object, minute and second values and a map
 * of named point tiers. Each tier carries an item id, three point figures, three money figures and
 * a minute count. The class and both nested types implement Serializable, so the object can be
 * written with Java serialization as a whole.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class CallSettingsPoint extends ResponseData implements Serializable {
    @SerializedName("method")
    private Method method;

    @SerializedName("minutes")
    private Integer minutes;

    @SerializedName("seconds")
    private Integer seconds;

    /**
     * Maps string keys from the JSON "amount" object to PointTier entries. For Java serialization
     * of this object to succeed, the Map's own implementation must be serializable too.
     */
    @SerializedName("amount")
    private Map<String, PointTier> amount;

    /**
     * No-arg constructor for Gson and for callers that fill the fields through setters.
     */
    public CallSettingsPoint() {
    }

    /**
     * Sets only minutes and amount; method and seconds stay null until they are set.
     */
    public CallSettingsPoint(Integer minutes, Map<String, PointTier> amount) {
        this.minutes = minutes;
        this.amount = amount;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public Map<String, PointTier> getAmount() {
        return amount;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    public void setAmount(Map<String, PointTier> amount) {
        this.amount = amount;
    }

    /**
     * This nested class is static, so Gson can create it without an outer instance; it holds one
     * string from the key "w".
     */
    public static class Method implements Serializable {
        @SerializedName("w")
        private String w;

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }
    }

    /**
     * One priced option. totalpoint, basepoint and servicepoint are separate point figures, and
     * payMoney, recomMoney and withoutTaxMoney are separate money figures; all are kept as
     * received, and no arithmetic links them here.
     */
    public static class PointTier implements Serializable {
        @SerializedName("itemid")
        private String itemid;

        @SerializedName("totalpoint")
        private Integer totalpoint;

        @SerializedName("basepoint")
        private Integer basepoint;

        @SerializedName("servicepoint")
        private Integer servicepoint;

        @SerializedName("payMoney")
        private Integer payMoney;

        @SerializedName("recomMoney")
        private Integer recomMoney;

        @SerializedName("minutes")
        private Integer minutes;

        @SerializedName("withoutTaxMoney")
        private Integer withoutTaxMoney;

        /**
         * Assigns all eight fields in argument order, without checks.
         */
        public PointTier(String itemid, Integer totalpoint, Integer basepoint, Integer servicepoint, Integer payMoney, Integer recomMoney, Integer minutes, Integer withoutTaxMoney) {
            this.itemid = itemid;
            this.totalpoint = totalpoint;
            this.basepoint = basepoint;
            this.servicepoint = servicepoint;
            this.payMoney = payMoney;
            this.recomMoney = recomMoney;
            this.minutes = minutes;
            this.withoutTaxMoney = withoutTaxMoney;
        }

        public String getItemid() {
            return itemid;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        public Integer getTotalpoint() {
            return totalpoint;
        }

        public void setTotalpoint(Integer totalpoint) {
            this.totalpoint = totalpoint;
        }

        public Integer getBasepoint() {
            return basepoint;
        }

        public void setBasepoint(Integer basepoint) {
            this.basepoint = basepoint;
        }

        public Integer getServicepoint() {
            return servicepoint;
        }

        public void setServicepoint(Integer servicepoint) {
            this.servicepoint = servicepoint;
        }

        public Integer getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(Integer payMoney) {
            this.payMoney = payMoney;
        }

        public Integer getRecomMoney() {
            return recomMoney;
        }

        public void setRecomMoney(Integer recomMoney) {
            this.recomMoney = recomMoney;
        }

        public Integer getMinutes() {
            return minutes;
        }

        public void setMinutes(Integer minutes) {
            this.minutes = minutes;
        }

        public Integer getWithoutTaxMoney() {
            return withoutTaxMoney;
        }

        public void setWithoutTaxMoney(Integer withoutTaxMoney) {
            this.withoutTaxMoney = withoutTaxMoney;
        }
    }
}
