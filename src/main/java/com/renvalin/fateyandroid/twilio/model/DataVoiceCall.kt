/*
 * Describes a voice call, including an optional CallInvite, for passing between components as a
 * Parcelable. The tokens default to empty strings when built directly, but a parcel can restore
 * them as null. The CallInvite is nested as its own Parcelable between the strings.
 */
package com.renvalin.fateyandroid.twilio.model

import android.os.Parcel
import android.os.Parcelable
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.twilio.voice.CallInvite

class DataVoiceCall(
    var twilioCallToken: String? = "",
    var webToken: String? = "",
    val callType: ConstantTwilio.CallType,
    val targetUid: String?,
    val handleName: String?,
    val myId: String?,
    val callInvite: CallInvite?,
    val documentName: String?,
) : Parcelable {
    /**
     * CallInvite is read with its own class loader so the nested Parcelable class can be resolved.
     * A null written by writeToParcel comes back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        ConstantTwilio.CallType.values()[source.readInt()],
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable(CallInvite::class.java.classLoader),
        source.readString()

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(twilioCallToken)
        writeString(webToken)
        writeInt(callType.ordinal)
        writeString(targetUid)
        writeString(handleName)
        writeString(myId)
        // writeParcelable records a null marker when callInvite is null, which keeps the following
        // documentName at the expected position.
        writeParcelable(callInvite, 0)
        writeString(documentName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataVoiceCall> =
            object : Parcelable.Creator<DataVoiceCall> {
                override fun createFromParcel(source: Parcel): DataVoiceCall =
                    DataVoiceCall(source)

                override fun newArray(size: Int): Array<DataVoiceCall?> = arrayOfNulls(size)
            }
    }
}
