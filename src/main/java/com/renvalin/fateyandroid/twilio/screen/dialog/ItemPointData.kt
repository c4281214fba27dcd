/*
 * Parcelable row of a point-purchase list, holding four nullable Ints. writeToParcel writes point,
 * minutes, price and withoutTaxMoney in that order, and the secondary constructor reads them back
 * in the same order, so reordering only one side swaps fields. writeValue and readValue carry
 * nulls through the parcel, and CREATOR lets Android rebuild instances and arrays.
 */
package com.renvalin.fateyandroid.twilio.screen.dialog

import android.os.Parcel
import android.os.Parcelable

data class ItemPointData(
    val point: Int?,
    val minutes: Int?,
    val price: Int?,
    val withoutTaxMoney: Int?
) : Parcelable {
    /**
     * as? Int gives null for a stored null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(point)
        parcel.writeValue(minutes)
        parcel.writeValue(price)
        parcel.writeValue(withoutTaxMoney)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemPointData> {
        override fun createFromParcel(parcel: Parcel): ItemPointData {
            return ItemPointData(parcel)
        }

        override fun newArray(size: Int): Array<ItemPointData?> {
            return arrayOfNulls(size)
        }
    }

}
