/*
 * Carries the details of an incoming video-call notice: room, user ids, call type, tokens, handle,
 * document name and whether a call is being opened. It can be filled field by field or through the
 * full constructor. It can be moved between Android components as a Parcelable, where the writer
 * and the parcel constructor must keep the same field order. A process-wide shared instance is
 * also available through getInstance.
 */
package com.renvalin.fateyandroid.twilio.model

import android.os.Parcel
import android.os.Parcelable

class DataNoticeVideoTwilio() : Parcelable {
    var room_name: String? = null
    var uid: String? = null
    var auid: String? = null
    var callType: String? = null
    var accessToken: String? = null
    var webToken: String? = null
    var handle: String? = null
    var documentName: String? = null
    var isOpeningCalling: Boolean = false

    constructor(
        room_name: String?, uid: String?, auid: String?,
        callType: String?, accessToken: String?, webToken: String?,
        handle: String?, documentName: String?, isOpeningCalling: Boolean
    ) : this() {
        this.room_name = room_name
        this.uid = uid
        this.auid = auid
        this.callType = callType
        this.accessToken = accessToken
        this.webToken = webToken
        this.handle = handle
        this.documentName = documentName
        this.isOpeningCalling = isOpeningCalling
    }

    /**
     * Reads the eight strings and then the flag in exactly the order writeToParcel writes them;
     * reordering either side shifts every later value into the wrong field.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(room_name)
        writeString(uid)
        writeString(auid)
        writeString(callType)
        writeString(accessToken)
        writeString(webToken)
        writeString(handle)
        writeString(documentName)
        // The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true, so any other value reads back as false.
        writeInt((if (isOpeningCalling) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataNoticeVideoTwilio> = object : Parcelable.Creator<DataNoticeVideoTwilio> {
            override fun createFromParcel(source: Parcel): DataNoticeVideoTwilio = DataNoticeVideoTwilio(source)
            override fun newArray(size: Int): Array<DataNoticeVideoTwilio?> = arrayOfNulls(size)
        }

        /**
         * Returns the same mutable object on every call, so values set by one caller are seen by
         * all others; parcel round-trips create separate copies instead.
         */
        @JvmStatic
        fun getInstance(): DataNoticeVideoTwilio {
            return Holder.instance
        }
    }

    /**
     * The nested object is initialized on first access, so the shared instance is only built when
     * getInstance is first called.
     */
    private object Holder {
        val instance = DataNoticeVideoTwilio()
    }
}
