/*
 * Routes each FCM data message through three checks in order: Voice.handleMessage first, then the
 * room_name key, then a plain notification. A voice invite is stored in the DataNoticeVoiceTwilio
 * singleton before IncomingCallService starts, so the service reads it from there and the intent
 * carries only the action. Video call data instead travels inside the intent as an extra. A
 * refreshed FCM token is saved to Prefs.
 */
package com.renvalin.fateyandroid.notification;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio;
import com.renvalin.fateyandroid.twilio.model.DataNoticeVoiceTwilio;
import com.renvalin.fateyandroid.twilio.service.IncomingCallService;
import com.renvalin.fateyandroid.twilio.service.IncomingVideoService;
import com.renvalin.fateyandroid.utils.RLog;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.util.Map;

/**
 * Receives the FCM pushes. A Twilio Voice push (call invite or its cancel) goes to
 * IncomingCallService, a video call push (one with "room_name") to IncomingVideoService, and any
 * other data push is shown as a notification by NotificationUtils.
 */
public class FTFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These action strings tell the started services an incoming voice call, a cancelled voice
     * call and an incoming video call apart.
     */
    private static final String ACTION_INCOMING_CALL_VOICE = "FATEY_ACTION_INCOMING_CALL_VOICE";
    private static final String ACTION_CANCEL_CALL_VOICE = "FATEY_ACTION_CANCEL_CALL_VOICE";
    private static final String ACTION_INCOMING_CALL_VIDEO = "FATEY_ACTION_INCOMING_CALL_VIDEO";
    private static final String EXTRA_INCOMING_DATA = "INCOMING_DATA_TWILIO";

    @Override
    public void onNewToken(@NonNull String token) {
        RLog.d("Refreshed token: " + token);
        Prefs.getInstance(getApplicationContext()).setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A message with no data payload is ignored.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Voice.handleMessage returns true when it recognised the data as a Twilio Voice message,
        // in which case it calls one of these listener methods.
        boolean isVoiceMessage = Voice.handleMessage(this, data, new MessageListener() {
            @Override
            public void onCallInvite(@NonNull CallInvite callInvite) {
                handleCallInvite(callInvite);
            }

            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
                // A cancel uses plain startService, not startForegroundService.
                Intent intent = new Intent(FTFirebaseMessagingService.this, IncomingCallService.class);
                intent.setAction(ACTION_CANCEL_CALL_VOICE);
                startService(intent);
            }
        });
        if (isVoiceMessage) {
            return;
        }
        // Any non-voice push with a room_name key is treated as a video call, whatever its other
        // keys.
        if (data.containsKey("room_name")) {
            handleVideoCall(data);
            return;
        }
        new NotificationUtils(this).showNotificationMessage(data);
    }

    /**
     * The Sync tokens of the call travel as custom parameters of the invite, under the names of
     * the DataNoticeVoiceTwilio fields.
     */
    private void handleCallInvite(CallInvite callInvite) {
        // Each invite overwrites the shared instance, so a second invite replaces the first before
        // the service reads it.
        DataNoticeVoiceTwilio dataVoice = DataNoticeVoiceTwilio.getInstance();
        Map<String, String> params = callInvite.getCustomParameters();
        dataVoice.setCallInvite(callInvite);
        dataVoice.setAccessToken(params.get("accessToken"));
        dataVoice.setWebToken(params.get("webToken"));
        dataVoice.setDocumentName(params.get("documentName"));
        dataVoice.setOpeningCalling(false);

        Intent intent = new Intent(this, IncomingCallService.class);
        intent.setAction(ACTION_INCOMING_CALL_VOICE);
        // The service goes to the foreground itself on Android 8 and later.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * The push keys are the DataNoticeVideoTwilio field names.
     */
    private void handleVideoCall(Map<String, String> data) {
        // A key missing from the push becomes null in the built object.
        DataNoticeVideoTwilio dataVideo = new DataNoticeVideoTwilio(
                data.get("room_name"),
                data.get("uid"),
                data.get("auid"),
                data.get("callType"),
                data.get("accessToken"),
                data.get("webToken"),
                data.get("handle"),
                data.get("documentName"),
                false);
        Intent intent = new Intent(this, IncomingVideoService.class);
        intent.setAction(ACTION_INCOMING_CALL_VIDEO);
        // DataNoticeVideoTwilio goes in as a single extra under INCOMING_DATA_TWILIO, so
        // IncomingVideoService reads everything from the intent.
        intent.putExtra(EXTRA_INCOMING_DATA, dataVideo);
        ContextCompat.startForegroundService(this, intent);
    }
}
