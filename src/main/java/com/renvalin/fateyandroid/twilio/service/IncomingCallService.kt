/*
 * Drives an incoming Twilio voice call by dispatching on the intent action. An incoming call
 * starts the ringtone and initialises the sync layer, then either posts an answer/decline
 * notification or launches TwilioMainActivity directly. Accept, reject, cancel and the two-minute
 * timeout each tear down the sound, the timer and notification 1345250. All branches read the call
 * from the shared DataNoticeVoiceTwilio singleton rather than from the intent. The timer starts
 * only after the call notification is posted, and every exit path cancels it first.
 */
package com.renvalin.fateyandroid.twilio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.TwilioMainActivity
import com.renvalin.fateyandroid.twilio.audio.CallSoundManager
import com.renvalin.fateyandroid.twilio.audio.CallSoundManagerImpl
import com.renvalin.fateyandroid.twilio.audio.CallVibrationManagerImpl
import com.renvalin.fateyandroid.twilio.base.BaseService
import com.renvalin.fateyandroid.twilio.model.DataNoticeVoiceTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.utils.DeviceUtil
import com.twilio.voice.CallInvite
import java.net.URLDecoder
import timber.log.Timber

class IncomingCallService : BaseService() {

    /**
     * Shared holder for callInvite, accessToken and documentName. onStartCommand reads the invite
     * from here, not from the INCOMING_DATA_TWILIO extra that the notification actions carry.
     */
    private val dataVoice: DataNoticeVoiceTwilio by lazy { DataNoticeVoiceTwilio.getInstance() }

    private val mCallSoundManager: CallSoundManager by lazy { CallSoundManagerImpl.getInstance() }
    private val mVibrationManager: CallVibrationManagerImpl by lazy { CallVibrationManagerImpl.getInstance() }
    private val syncTwilio: SyncTwilio by lazy { SyncTwilioImpl.getInstance() }
    private val notificationManager: NotificationManager by lazy { getSystemService(
        Context.NOTIFICATION_SERVICE) as NotificationManager }

    /**
     * Built once per service instance and started only at the end of
     * setCallInProgressNotification. Because the interval equals the duration, ticks carry no
     * work. If nothing cancels it within 120000 ms (2 minutes), onFinish runs.
     */
    private var countDownTimer: CountDownTimer? =
        object : CountDownTimer(120000L, 120000L) {
            override fun onFinish() {
                // A timeout is reported through the same disconnect used for a caller cancel, and
                // the service then stops itself.
                syncTwilio.disconnect(isInvitingMode = false, isCallerCancel = true)
                Timber.tag("TIMEOUT_NOTICE").d("timeout notification")
                stopSelf()
            }

            override fun onTick(p0: Long) {

            }
        }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent yields a null action and matches no branch. For incoming, accept and
        // reject, a missing callInvite also makes the call a no-op.
        when (intent?.action) {
            "FATEY_ACTION_INCOMING_CALL_VOICE" -> {
                dataVoice.callInvite?.let {
                    handleIncomingCall(it)
                }
            }
            "FATEY_ACTION_CANCEL_CALL_VOICE" -> {
                handleCancelledCall(intent)
            }
            "FATEY_ACTION_ACCEPT_VOICE" -> {
                dataVoice.callInvite?.let { accept(it) }
            }
            "FATEY_ACTION_REJECT_VOICE" -> {
                dataVoice.callInvite?.let { reject(it) }
            }
        }
        return START_NOT_STICKY
    }


    /**
     * The timer is cancelled first so the timeout cannot disconnect a call that has just been
     * answered. The cancelled id matches the call notification posted by
     * setCallInProgressNotification.
     */
    private fun accept(callInvite: CallInvite) {
        destroyTimer()
        mCallSoundManager.stopSound()
        endForeground()
        notificationManager.cancel(1345250)

        val tmp = Intent(this, TwilioMainActivity::class.java)
        // NEW_TASK is required to start an activity from a Service context. SINGLE_TOP delivers
        // the intent to an existing top instance instead of stacking a new one.
        tmp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        tmp.putExtra("INCOMING_DATA_TWILIO", callInvite)
        tmp.action = "FATEY_ACTION_ACCEPT_VOICE"
        startActivity(tmp)
    }

    private fun reject(callInvite: CallInvite?) {
        destroyTimer()
        // The sync session is disconnected before the invite itself is rejected. A null invite
        // skips only the final reject; the rest of the teardown still happens.
        syncTwilio.disconnect(isInvitingMode = false)
        mCallSoundManager.stopSound()
        mVibrationManager.stop()
        endForeground()
        notificationManager.cancel(1345250)
        callInvite?.reject(applicationContext)
    }

    private fun handleCancelledCall(intent: Intent?) {
        destroyTimer()
        mCallSoundManager.stopSound()
        mVibrationManager.stop()
        endForeground()
        notificationManager.cancel(1345250)
        // This is reached only when intent?.action matched, so intent is non-null here. The same
        // intent, with its cancel action, is re-sent to in-process receivers.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent!!)
    }

    /**
     * Ringing and sync init happen on every path. What follows depends on API level and on whether
     * the app is visible.
     */
    private fun handleIncomingCall(callInvite: CallInvite) {
        mCallSoundManager.playIncommingSound()
        syncTwilio.init(
            firebaseToken = dataVoice.accessToken,
            syncToken = dataVoice.documentName,
            remoteAudioListener = null,
            remoteVideoListener = null,
            isInvitingMode = false,
            callKind = ConstantTwilio.CallKind.VOICE
        )

        // From Android 10 a background app generally cannot start an activity. So when the app is
        // not visible, the call is announced through a notification with a full-screen intent
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtil.isAppVisible()) {
            // check version
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                //call old ringing version
                val channel =
                    NotificationChannel(
                        "channelIdIncoming",
                        "Incoming Call",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                channel.lightColor = Color.BLUE
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                notificationManager.createNotificationChannel(channel)
                val notification =
                    NotificationCompat.Builder(this, "channelIdIncoming")
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("is voice calling")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build()
                startForeground(
                    1345249,
                    notification
                )

                sendCallInviteToActivity()
                endForeground()
                notificationManager.cancel(1345249)
            } else {
                // Posts the answer/decline notification and arms the timeout.
                setCallInProgressNotification(callInvite)
            }

        } else {
            // On O and later, the service goes foreground only long enough to launch the activity.
            // It then drops foreground and cancels notification 1345249 straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel(
                        "channelIdIncoming",
                        "Incoming Call",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                channel.lightColor = Color.BLUE
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                notificationManager.createNotificationChannel(channel)
                val notification = NotificationCompat.Builder(this, "channelIdIncoming")
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("is voice calling")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()
                startForeground(1345249, notification)
                sendCallInviteToActivity()
                endForeground()
                notificationManager.cancel(1345249)
            } else sendCallInviteToActivity()
        }
    }

    private fun sendCallInviteToActivity() {
        val startIntent = Intent(this, TwilioMainActivity::class.java)
        startIntent.action = "FATEY_ACTION_INCOMING_CALL_VOICE"
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Keeps the launched call screen out of the recents list.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(startIntent)
    }

    private fun endForeground() {
        stopForeground(true)
    }

    /**
     * The Decline and Answer buttons route back into this service as REJECT and ACCEPT actions.
     * Tapping the notification body opens TwilioMainActivity with the incoming-call action.
     */
    private fun setCallInProgressNotification(callInvite:CallInvite?) {
        val rejectCallInent = Intent(applicationContext, IncomingCallService::class.java).apply {
            action = "FATEY_ACTION_REJECT_VOICE"
            putExtra("INCOMING_DATA_TWILIO", callInvite)
        }
        val rejectCallPendingIntent =
            PendingIntent.getService(applicationContext, 0, rejectCallInent, PendingIntent.FLAG_UPDATE_CURRENT)

        val acceptCallInent = Intent(applicationContext, IncomingCallService::class.java).apply {
            action = "FATEY_ACTION_ACCEPT_VOICE"
            putExtra("INCOMING_DATA_TWILIO", callInvite)
        }
        val acceptCallPendingIntent = PendingIntent.getService(
            applicationContext,
            0,
            acceptCallInent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val fullScreenIntent = Intent(this, TwilioMainActivity::class.java)
        fullScreenIntent.action = "FATEY_ACTION_INCOMING_CALL_VOICE"
        val fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, 0)


        val channelIdIncoming = "channelIdIncoming"
        // This shares its id with the channel created in handleIncomingCall. An
        // existing channel's importance is only ever lowered on re-creation, so whichever path
        // creates it first decides the level.
        val channel = NotificationChannel(
            channelIdIncoming,
            "Incoming Call",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)

        var nickName: String? = null
        // The caller name comes from the URL-encoded NickName custom parameter, so "A%26B" becomes
        // "A&B". When that parameter is empty, callInvite.from is used instead.
        val userNickName = callInvite?.customParameters?.get("NickName")
        if (!TextUtils.isEmpty(userNickName)) {
            nickName = URLDecoder.decode(userNickName, "UTF-8")
        } else {
            if (callInvite != null) {
                nickName = callInvite.from
            }
        }

        val notification = NotificationCompat.Builder(applicationContext, channelIdIncoming)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("$nickName さんからの音声通話 .")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .addAction(
                NotificationCompat.Action(
                    R.drawable.ic_baseline_call_end_24,
                    getString(R.string.text_decline),
                    rejectCallPendingIntent
                )
            )
            .addAction(
                NotificationCompat.Action(
                    R.drawable.ic_baseline_call_24,
                    getString(R.string.answer),
                    acceptCallPendingIntent
                )
            )
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .build()




        // Posting under id 1345250 makes this the service's foreground notification. Accept,
        // reject, cancel, the sync callback and onDestroy all cancel this same id.
        startForeground(1345250, notification)

        // When handleDataSync invokes this block, ringing stops and the notification is removed
        // without stopping the service. Any exception thrown during this teardown is discarded.
        syncTwilio.handleDataSync {
            try {
                destroyTimer()
                mCallSoundManager.stopSound()
                mVibrationManager.stop()
                endForeground()
                notificationManager.cancel(1345250)
            } catch (ex: java.lang.Exception) {
            }
        }

        // Armed last, after the notification is visible. Every other exit path calls destroyTimer
        // before its own teardown.
        countDownTimer?.start()
    }

    override fun onDestroy() {
        mCallSoundManager.stopSound()
        mVibrationManager.stop()
        notificationManager.cancel(1345250)
        stopForeground(true)
        destroyTimer()
        // Nulling the timer after cancelling it turns any later destroyTimer call into a no-op.
        countDownTimer = null
        super.onDestroy()
    }

    private fun destroyTimer() {
        Timber.tag("Disconnect Timeout").d("Destroy timer")
        // cancel leaves the instance in place, so a later incoming call on the same service can
        // start it again.
        countDownTimer?.cancel()
    }
}
