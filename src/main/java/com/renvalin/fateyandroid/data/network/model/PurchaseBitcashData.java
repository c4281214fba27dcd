/*
 * Gson model for a purchase reply that carries a token, a purchase id and a card number, read from
 * "token", "buyid" and "cardnumber". buyId is a boxed Long, so it stays null when the key is
 * absent. Values come from Gson or from the constructor and setters.
 */
package com.renvalin.fateyandroid.data.network.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseBitcashData extends ResponseData {
    @SerializedName("token")
    private String token;
    @SerializedName("buyid")
    private Long buyId;
    @SerializedName("cardnumber")
    private String cardNumber;

    public PurchaseBitcashData() {
    }

    public PurchaseBitcashData(String token, Long buyId, String cardNumber) {
        this.token = token;
        this.buyId = buyId;
        this.cardNumber = cardNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getBuyId() {
        return buyId;
    }

    public void setBuyId(Long buyId) {
        this.buyId = buyId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
