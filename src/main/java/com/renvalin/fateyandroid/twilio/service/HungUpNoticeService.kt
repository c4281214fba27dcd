/*
 * Shows an ongoing "call disconnected" foreground notification on Android O and later. It then
 * removes the notification and stops itself at once unless dataIncomingVideo has been assigned
 * with a non-empty auid. The id 123 ties startForeground to the later cancel.
 */
package com.renvalin.fateyandroid.twilio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.base.BaseService
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio

class HungUpNoticeService : BaseService() {

    /**
     * Resolved on first use, so the system service is looked up only once onStartCommand needs it.
     */
    private val notificationManager: NotificationManager by lazy {
        getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }

    lateinit var dataIncomingVideo: DataNoticeVideoTwilio

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels and startForeground apply only from API 26. Below that no notification is
        // shown, but the stop check further down still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    "channelIdNotification",
                    "m-Phone Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.lightColor = Color.BLUE
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
            val notification = NotificationCompat.Builder(this, "channelIdNotification")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("通話を切断しました")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
            startForeground(123, notification)
        }
        if (::dataIncomingVideo.isInitialized && !TextUtils.isEmpty(dataIncomingVideo.webToken)) {
            val tokenA = dataIncomingVideo.webToken!!

        }
        // isInitialized is tested first so that the auid read never touches an unassigned lateinit
        // property, which would throw.
        if (!::dataIncomingVideo.isInitialized || TextUtils.isEmpty(dataIncomingVideo.auid)) {
            stopForeground(true)
            notificationManager.cancel(123)
            stopSelf()
        }
        // If the process is killed, the system does not recreate this service.
        return START_NOT_STICKY
    }

}
