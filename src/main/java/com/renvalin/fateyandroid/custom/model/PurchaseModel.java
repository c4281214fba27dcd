/*
 * Describes one purchasable item that Gson reads from the keys named in its annotations, and that
 * can pass between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * form a matched pair: each handles the same eight fields in one fixed order. CREATOR is the entry
 * point Android uses to rebuild instances through that constructor.
 */
package com.renvalin.fateyandroid.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PurchaseModel implements Parcelable {

    @SerializedName("itemid")
    private String sku;

    @SerializedName("totalpoint")
    private int totalPoint;

    @SerializedName("basepoint")
    private int basePoint;

    @SerializedName("servicepoint")
    private int servicePoint;

    @SerializedName("payMoney")
    private int payMoney;

    @SerializedName("badge")
    private int badge;

    /**
     * Unlike the other point fields this one is a String, so it goes through the string methods of
     * Parcel rather than writeInt and readInt.
     */
    @SerializedName("defaultpoint")
    private String defaultPoint;

    @SerializedName("extrapoint")
    private int extraPoint;

    /**
     * Leaves defaultPoint null and extraPoint 0, since neither is a parameter; they stay that way
     * until their setters are called.
     */
    public PurchaseModel(String sku, int totalPoint, int basePoint, int servicePoint, int payMoney, int badge) {
        this.sku = sku;
        this.totalPoint = totalPoint;
        this.basePoint = basePoint;
        this.servicePoint = servicePoint;
        this.payMoney = payMoney;
        this.badge = badge;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value, so an int would land in the
     * wrong field or a string read would consume int data.
     */
    protected PurchaseModel(Parcel in) {
        sku = in.readString();
        totalPoint = in.readInt();
        basePoint = in.readInt();
        servicePoint = in.readInt();
        payMoney = in.readInt();
        badge = in.readInt();
        defaultPoint = in.readString();
        extraPoint = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate a PurchaseModel from a Parcel, and
     * newArray supplies typed arrays when a list of them is unparcelled.
     */
    public static final Creator<PurchaseModel> CREATOR = new Creator<PurchaseModel>() {
        @Override
        public PurchaseModel createFromParcel(Parcel in) {
            return new PurchaseModel(in);
        }

        @Override
        public PurchaseModel[] newArray(int size) {
            return new PurchaseModel[size];
        }
    };

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getBasePoint() {
        return basePoint;
    }

    public void setBasePoint(int basePoint) {
        this.basePoint = basePoint;
    }

    public int getServicePoint() {
        return servicePoint;
    }

    public void setServicePoint(int servicePoint) {
        this.servicePoint = servicePoint;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getDefaultPoint() {
        return defaultPoint;
    }

    public void setDefaultPoint(String defaultPoint) {
        this.defaultPoint = defaultPoint;
    }

    public int getExtraPoint() {
        return extraPoint;
    }

    public void setExtraPoint(int extraPoint) {
        this.extraPoint = extraPoint;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeInt(totalPoint);
        dest.writeInt(basePoint);
        dest.writeInt(servicePoint);
        dest.writeInt(payMoney);
        dest.writeInt(badge);
        dest.writeString(defaultPoint);
        dest.writeInt(extraPoint);
    }
}
