/*
 * Callback fired when the user picks a purchase tier, receiving the chosen PurchaseModel.
 */
package com.renvalin.fateyandroid.custom.listener;

import com.renvalin.fateyandroid.custom.model.PurchaseModel;

public interface PointTierSelectListener {
    void onPointTierChoosed(PurchaseModel tier);
}
