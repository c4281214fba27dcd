/*
 * Holds a parsed purchase-list response on top of whatever ResponseData carries. Gson fills the
 * JSON "amount" object into a map of PurchaseModel entries, keyed by that object's own keys, and
 * fills "extra" into an ExtraModel.
 */
package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.util.Map;

/**
 * @Provided model class get purchase list
 */

public class PurchaseListModel extends ResponseData {

    @SerializedName("amount")
    private Map<String, PurchaseModel> purchaseList;

    @SerializedName("extra")
    private ExtraModel extraModel;

    /**
     * Only the map is set here; extraModel stays null until setExtraModel is called or Gson fills
     * it.
     */
    public PurchaseListModel(Map<String, PurchaseModel> purchaseList) {
        this.purchaseList = purchaseList;
    }

    public Map<String, PurchaseModel> getPurchaseList() {

        return purchaseList;
    }

    public void setPurchaseList(Map<String, PurchaseModel> purchaseList) {
        this.purchaseList = purchaseList;
    }

    public ExtraModel getExtraModel() {
        return extraModel;
    }

    public void setExtraModel(ExtraModel extraModel) {
        this.extraModel = extraModel;
    }
}
