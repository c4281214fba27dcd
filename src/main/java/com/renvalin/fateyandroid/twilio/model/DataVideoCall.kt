/*
 * Describes a video call to be shown or joined: Twilio call token, web token, call type, handle,
 * target and own ids, document name, and optional room, intent type and document sid. It is
 * Parcelable, and its writer and parcel constructor share one field order. All strings except none
 * are nullable here, so nulls survive the round trip unchanged.
 */
package com.renvalin.fateyandroid.twilio.model

import android.os.Parcel
import android.os.Parcelable
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio

class DataVideoCall(
    val twilioCallToken: String?,
    var webToken: String? = null,
    val callType: ConstantTwilio.CallType,
    val handleName: String?,
    val targetUid: String?,
    val myId: String?,
    val documentName: String?,
    val roomName: String? = null,
    val intentType: String? = null,
    val documentSid: String? = null,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ConstantTwilio.CallType.values()[parcel.readInt()],
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Field order here must match the parcel constructor exactly: two strings, the ordinal, then
     * seven strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(twilioCallToken)
        parcel.writeString(webToken)
        parcel.writeInt(callType.ordinal)
        parcel.writeString(handleName)
        parcel.writeString(targetUid)
        parcel.writeString(myId)
        parcel.writeString(documentName)
        parcel.writeString(roomName)
        parcel.writeString(intentType)
        parcel.writeString(documentSid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Android
     * looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<DataVideoCall> {
        override fun createFromParcel(parcel: Parcel): DataVideoCall {
            return DataVideoCall(parcel)
        }

        override fun newArray(size: Int): Array<DataVideoCall?> {
            return arrayOfNulls(size)
        }
    }
}
