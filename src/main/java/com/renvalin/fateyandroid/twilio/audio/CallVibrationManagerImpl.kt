/*
 * Vibrates repeatedly for a call unless the ringer is silent, and keeps going until stop cancels
 * it. A singleton is built on the application context.
 */
package com.renvalin.fateyandroid.twilio.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Vibrator
import com.renvalin.fateyandroid.activity.FateyApplication

class CallVibrationManagerImpl (val context:Context) : CallVibrationManager {

    companion object {
        @JvmStatic
        fun getInstance(): CallVibrationManagerImpl = HOLDER.INSTANCE
    }

    private object HOLDER {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = CallVibrationManagerImpl(FateyApplication.getInstance())
    }

    private val audioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * The vibrator is fetched at construction, unlike the AudioManager, which is fetched lazily on
     * first use.
     */
    private var vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    override fun vibrate() {
        when (audioManager.ringerMode) {
            // Silent mode produces no vibration, and any other ringer value also falls through
            // without vibrating.
            AudioManager.RINGER_MODE_SILENT -> {}
            // The pattern is a 0 ms delay, 1000 ms on and 1000 ms off, so the repeating part is
            // one second on followed by one second off.
            AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL -> {
                // repeats from index 1 until stop() is called
                @Suppress("DEPRECATION")
                vibrator.vibrate(longArrayOf(0L, 1000L, 1000L), 1)
            }
        }
    }

    override fun stop() {
        vibrator.cancel()
    }
}
