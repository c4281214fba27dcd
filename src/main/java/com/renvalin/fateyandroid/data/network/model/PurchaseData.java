/*
 * Gson model for a purchase reply that holds a purchase id, contact fields, an amount, a request
 * URL string and a "face" string. Only buyId has a setter. The other fields are set by Gson or by
 * the full constructor and can only be read afterwards.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseData extends ResponseData {
    @SerializedName("buyid")
    private Long buyId;
    @SerializedName("clientip")
    private Long clientId;
    @SerializedName("usrtel")
    private String usrTel;
    @SerializedName("usrmail")
    private String usrMail;
    @SerializedName("sendid")
    private Long sendId;
    @SerializedName("totalmoney")
    private Integer totalMoney;
    @SerializedName("requesturl")
    private String requestUrl;
    @SerializedName("face")
    private String face;

    public PurchaseData() {
    }

    /**
     * Sets only the purchase id. Every other field stays null.
     */
    public PurchaseData(Long buyId) {
        this.buyId = buyId;
    }

    public PurchaseData(Long buyId, Long clientId, String usrTel, String usrMail, Long sendId, Integer totalMoney, String requestUrl, String face) {
        this.buyId = buyId;
        this.clientId = clientId;
        this.usrTel = usrTel;
        this.usrMail = usrMail;
        this.sendId = sendId;
        this.totalMoney = totalMoney;
        this.requestUrl = requestUrl;
        this.face = face;
    }

    public Long getBuyId() {
        return buyId;
    }

    public void setBuyId(Long buyId) {
        this.buyId = buyId;
    }

    public Long getClientId() {
        return clientId;
    }

    public String getUsrTel() {
        return usrTel;
    }

    public String getUsrMail() {
        return usrMail;
    }

    public Long getSendId() {
        return sendId;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getFace() {
        return face;
    }
}
