/*
 * Handles an incoming video call that arrives as intents carrying a call-data extra and one of
 * three actions. The incoming-call action starts ringing, prepares the sync session and alerts the
 * user. The accept and reject actions end the ringing and then either open the call screen or
 * disconnect. Call data is copied into a shared singleton, so later accept or reject intents,
 * which carry no extra, still find it. Every path posts and cancels the same notification ID, so
 * each cancel removes whichever notification was posted last.
 */
package com.renvalin.fateyandroid.twilio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.TwilioMainActivity
import com.renvalin.fateyandroid.twilio.audio.CallSoundManager
import com.renvalin.fateyandroid.twilio.audio.CallSoundManagerImpl
import com.renvalin.fateyandroid.twilio.audio.CallVibrationManager
import com.renvalin.fateyandroid.twilio.audio.CallVibrationManagerImpl
import com.renvalin.fateyandroid.twilio.base.BaseService
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.utils.DeviceUtil
import timber.log.Timber
import java.util.Random

class IncomingVideoService : BaseService() {
    private val syncTwilio: SyncTwilio by lazy { SyncTwilioImpl.getInstance() }

    /**
     * Process-wide call record, overwritten field by field on each intent that carries call data.
     */
    private val dataIncomingVideo by lazy {
        DataNoticeVideoTwilio.getInstance()
    }

    private val mCallSoundManager: CallSoundManager by lazy {
        CallSoundManagerImpl.getInstance()
    }

    private val mVibrationManager: CallVibrationManager by lazy {
        CallVibrationManagerImpl.getInstance()
    }

    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    // Drops the incoming call when it is not answered within two minutes
    private var countDownTimer: CountDownTimer? =
        object : CountDownTimer(120000, 120000) {
            // The interval equals the total duration, so onTick has no work and this runs once
            // after 120000 ms; it disconnects the session and stops the service.
            override fun onFinish() {
                syncTwilio.disconnect(false, true)
                stopSelf()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // An intent or action that is null skips all handling and goes straight to the superclass.
        val action = intent?.action
        if (action != null) {
            // If reading the extra throws, stopSelf is requested but the action is still
            // dispatched below, using whatever the singleton already holds.
            val parcelable: Parcelable? = try {
                intent?.getParcelableExtra<Parcelable>("INCOMING_DATA_TWILIO")
            } catch (e: Exception) {
                stopSelf()
                null
            }
            val dataNoticeVideoTwilio = parcelable as DataNoticeVideoTwilio?

            if (dataNoticeVideoTwilio != null) {
                dataIncomingVideo.apply {
                    room_name = dataNoticeVideoTwilio.room_name
                    uid = dataNoticeVideoTwilio.uid
                    auid = dataNoticeVideoTwilio.auid
                    callType = dataNoticeVideoTwilio.callType
                    accessToken = dataNoticeVideoTwilio.accessToken
                    webToken = dataNoticeVideoTwilio.webToken
                    handle = dataNoticeVideoTwilio.handle
                    documentName = dataNoticeVideoTwilio.documentName
                }
            }

            when (action) {
                "FATEY_ACTION_INCOMING_CALL_VIDEO" -> {
                    handleIncomingCall(
                        dataNoticeVideoTwilio = dataIncomingVideo
                    )
                }
                "FATEY_ACTION_ACCEPT_VIDEO" -> {
                    accept()
                }
                "FATEY_ACTION_REJECT_VIDEO" -> {
                    reject()
                }
                else -> {
                    // Any unrecognised action removes the foreground state and the notification,
                    // then ends the service.
                    endForeground()
                    notificationManager.cancel(1345249)
                    stopSelf()
                }

            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Called only on Android 10 and later while the app is not visible. Background apps there may
     * not start activities directly, so the call screen is offered through a full-screen intent.
     * The Decline and Answer buttons route back to this service.
     */
    private fun buildNotification(dataNoticeVideoTwilio: DataNoticeVideoTwilio?) {
        val intentRejectVideo = Intent(applicationContext, IncomingVideoService::class.java)
            .apply {
                action = "FATEY_ACTION_REJECT_VIDEO"
            }
        // Each button gets a request code from getRandomNumber; the two intents also differ by
        // action, so the system treats them as separate PendingIntents.
        val rejectCallPendingIntent = PendingIntent.getService(
            applicationContext, getRandomNumber(), intentRejectVideo, 0
        )

        val intentAcceptVideo = Intent(applicationContext, IncomingVideoService::class.java)
            .apply {
                action = "FATEY_ACTION_ACCEPT_VIDEO"
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        val acceptCallPendingIntent = PendingIntent.getService(
            applicationContext, getRandomNumber(), intentAcceptVideo, 0
        )


        val inComingCallPendingIntent: PendingIntent?

        val inComingCallIntent = Intent(this, TwilioMainActivity::class.java).apply {
            action = "FATEY_ACTION_INCOMING_CALL_VIDEO"
        }
        inComingCallPendingIntent = PendingIntent.getActivity(
            this, 0, inComingCallIntent, 0
        )
        val channelId = "channelIdIncoming"
        val channelName = "Incoming Call"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(channelId, channelName, importance)
        notificationManager.createNotificationChannel(notificationChannel)
        // Promotes the service to the foreground with the call notification; accept, reject, the
        // sync callback and onDestroy all remove it again through endForeground and cancel on this
        // ID.
        startForeground(
            1345249,
            NotificationCompat
                .Builder(applicationContext, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(
                    "${dataNoticeVideoTwilio?.handle} さんからのビデオ通話 ."
                )
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_call_end,
                        getString(R.string.text_decline),
                        rejectCallPendingIntent
                    )
                        .build()
                )
                .addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_call_start,
                        getString(R.string.answer),
                        acceptCallPendingIntent
                    )
                        .build()
                )
                .setFullScreenIntent(inComingCallPendingIntent, true)
                .build()
        )
        // Registers a callback with the sync layer that stops the timeout, sound and vibration and
        // dismisses the notification; an exception skips the remaining steps without being
        // reported.
        syncTwilio.handleDataSync {
            try {
                destroyTimer()
                mCallSoundManager.stopSound()
                mVibrationManager.stop()
                endForeground()
                notificationManager.cancel(1345249)
            } catch (e: Exception) {
            }
        }
        // The two-minute timeout starts only on this notification path; the other branches of
        // handleIncomingCall never start it.
        countDownTimer?.start()
    }

    /**
     * Silences the ringtone, stops the timeout and removes the notification before bringing the
     * call activity forward with the accept action; NEW_TASK is required because the activity is
     * started from a service context.
     */
    private fun accept() {
        mCallSoundManager.stopSound()
        destroyTimer()
        endForeground()
        notificationManager.cancel(1345249)
        Intent(this, TwilioMainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = "FATEY_ACTION_ACCEPT_VIDEO"
        }.also {
            startActivity(it)
        }
    }

    /**
     * Disconnects the pending session first, then clears the timer, sound, vibration and
     * notification; the service itself keeps running.
     */
    private fun reject() {
        syncTwilio.disconnect(false)
        destroyTimer()
        mCallSoundManager.stopSound()
        mVibrationManager.stop()
        endForeground()
        notificationManager.cancel(1345249)
    }

    /**
     * Ringing starts and the sync session is initialised before any UI is shown, so both are in
     * place whichever branch follows.
     */
    private fun handleIncomingCall(dataNoticeVideoTwilio: DataNoticeVideoTwilio?) {
        mCallSoundManager.playIncommingSound()
        syncTwilio.init(
            dataNoticeVideoTwilio?.accessToken,
            dataNoticeVideoTwilio?.documentName,
            null,
            dataNoticeVideoTwilio?.webToken,
            false,
            ConstantTwilio.CallKind.VIDEO,
        )
        // There are three cases. On Android 10 and later in the background, the notification path
        // is used. On Android 8 and 9 in the background, and on Android 8 and later in the
        // foreground, the service briefly goes foreground with a plain ongoing notification,
        // launches the activity, then drops it. Below Android 8 the activity is launched directly,
        // since notification channels only exist from Android 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtil.isAppVisible()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                buildNotification(dataNoticeVideoTwilio)
            } else {
                val channelId = "channelIdIncoming"
                val channelName = "Incoming Call"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel =
                    NotificationChannel(channelId, channelName, importance)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                notificationManager.createNotificationChannel(notificationChannel)
                startForeground(
                    1345249,
                    NotificationCompat.Builder(this, channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("is video calling")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE).build()
                )
                sendCallInviteToActivity()
                // The foreground notification is removed right after the launch, so it only covers
                // the moment the activity is started.
                endForeground()
                notificationManager.cancel(1345249)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "channelIdIncoming"
            val channelName = "Incoming Call"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(notificationChannel)
            startForeground(
                1345249,
                NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("is video calling")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build()
            )
            sendCallInviteToActivity()
            endForeground()
            notificationManager.cancel(1345249)

        } else {
            sendCallInviteToActivity()
        }
    }

    private fun endForeground() {
        stopForeground(true)
    }

    /**
     * Opens the call screen in a new task kept out of recents; SINGLE_TOP lets an instance already
     * on top receive the intent instead of creating a second copy.
     */
    private fun sendCallInviteToActivity() {
        Intent(this, TwilioMainActivity::class.java).apply {
            action = "FATEY_ACTION_INCOMING_CALL_VIDEO"
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
    }

    /**
     * Releases sound, vibration, notification and timer, then clears the field so the timer can no
     * longer be started or fire after destruction.
     */
    override fun onDestroy() {
        mCallSoundManager.stopSound()
        mVibrationManager.stop()
        notificationManager.cancel(1345249)
        stopForeground(true)
        destroyTimer()
        countDownTimer = null
        super.onDestroy()
    }

    private fun destroyTimer() {
        Timber.tag("Disconnect Timeout").d("Destroy timer")
        countDownTimer?.cancel()
    }

    /**
     * Returns a value in 0..99999 from a fresh Random on each call, so two calls can return the
     * same code.
     */
    private fun getRandomNumber(): Int {
        val random = Random()
        return random.nextInt(100000)
    }
}
