/*
 * Handler for an enter_room URI. It asks the activity to start the call only when camera and
 * microphone permissions are granted and both the access token and the target id are non-empty;
 * otherwise run() does nothing.
 */
package com.renvalin.fateyandroid.twilio.webIntentHandle.call

import android.Manifest
import android.text.TextUtils

import com.renvalin.fateyandroid.activity.TalkRoomActivity
import com.renvalin.fateyandroid.utils.DeviceUtil
import com.renvalin.fateyandroid.twilio.webIntentHandle.data.VPhoneCallDataWebIntent

// {scheme://enter_room?param=value&...}
class VPhoneCallEnterRoomIntent(
    private val vPhoneCallDataWebIntent: VPhoneCallDataWebIntent,
    private val activity: TalkRoomActivity
) : CallHandleWebIntent() {

    override fun run() {
        // Permission not accept yet.
        if (!DeviceUtil.checkPermission(
                activity.applicationContext,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            return
        }
        val accessToken = vPhoneCallDataWebIntent.accessToken
        val targerId = vPhoneCallDataWebIntent.targerId
        // Permission accept already
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(targerId)) {
            activity.startCallEnterRoom(vPhoneCallDataWebIntent)
        }
    }
}
