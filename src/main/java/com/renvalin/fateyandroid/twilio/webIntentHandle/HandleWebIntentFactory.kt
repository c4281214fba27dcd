/*
 * Turns an incoming URI into a handler. A URI whose host is enter_room has its query parameters
 * copied into a VPhoneCallDataWebIntent, which is wrapped together with the activity in a
 * VPhoneCallEnterRoomIntent. Any other host logs an error and yields null, so the caller must
 * null-check the result before calling run().
 */
package com.renvalin.fateyandroid.twilio.webIntentHandle

import android.net.Uri

import com.renvalin.fateyandroid.activity.TalkRoomActivity
import com.renvalin.fateyandroid.twilio.webIntentHandle.call.VPhoneCallEnterRoomIntent
import com.renvalin.fateyandroid.twilio.webIntentHandle.data.VPhoneCallDataWebIntent

import kotlin.jvm.JvmStatic

import timber.log.Timber

class HandleWebIntentFactory {
    companion object {

        @JvmStatic
        fun getInstance(
            uri: Uri,
            activity: TalkRoomActivity
        ): HandleWebIntent? {
            return when {
                // Calling equals on a nullable host gives false for a URI with no host, so such a
                // URI takes the else branch; each missing query parameter simply becomes null
                // rather than failing.
                uri.host.equals("enter_room") -> {
                    val vPhoneCallDataWebIntent = VPhoneCallDataWebIntent(
                        accessToken = uri.getQueryParameter("access_token"),
                        site_destinction = uri.getQueryParameter("site_destinction"),
                        user_id = uri.getQueryParameter("user_id"),
                        gender = uri.getQueryParameter("gender"),
                        callKind = uri.getQueryParameter("call_kind"),
                        targerId = uri.getQueryParameter("target_user_id"),
                        handleName = uri.getQueryParameter("handle"),
                        roomName = uri.getQueryParameter("room_name"),
                        twilioAccessToken = uri.getQueryParameter("twilio_access_token"),
                        documentName = uri.getQueryParameter("document_name"),
                        documentSid = uri.getQueryParameter("document_sid")
                    )
                    VPhoneCallEnterRoomIntent(vPhoneCallDataWebIntent, activity)
                }
                else -> {
                    Timber.e("URI OR INTENT NULL")
                    null
                }
            }
        }
    }
}
