/*
 * Bundles the data needed to start a call. This covers the caller token, uid, calling kind, Twilio
 * access token, handle name, call type, document name, and optional room, intent type and document
 * sid. It passes through Intents or Bundles as a Parcelable. writeToParcel and the parcel
 * constructor must list fields in the same order.
 */
package com.renvalin.fateyandroid.twilio.model

import android.os.Parcel
import android.os.Parcelable
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio

class DataTwilioCall(
    var token: String?,
    var uid: String,
    var callingKind: Int,
    var twilioAccesstoken: String,
    var handleName: String,
    val callType: ConstantTwilio.CallType,
    val documentName: String,
    val roomName: String? = null,
    val intentType: String? = null,
    val documentSid: String? = null,
) : Parcelable {

    /**
     * Required string fields fall back to "" when the parcel holds null, so a missing uid arrives
     * as an empty string rather than failing the non-null type.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        ConstantTwilio.CallType.values()[source.readInt()],
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in the same order the parcel constructor reads. The call type goes out as its
     * ordinal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(token)
        writeString(uid)
        writeInt(callingKind)
        writeString(twilioAccesstoken)
        writeString(handleName)
        writeInt(callType.ordinal)
        writeString(documentName)
        writeString(roomName)
        writeString(intentType)
        writeString(documentSid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataTwilioCall> = object : Parcelable.Creator<DataTwilioCall> {
            override fun createFromParcel(source: Parcel): DataTwilioCall = DataTwilioCall(source)
            override fun newArray(size: Int): Array<DataTwilioCall?> = arrayOfNulls(size)
        }
    }
}
