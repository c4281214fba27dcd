/*
 * Plays a looping ringtone from the app's raw resources for incoming or outgoing calls, using one
 * MediaPlayer held by a process-wide singleton. Each play method first sets the player's audio
 * attributes to a legacy stream type, and then playSound stops and resets the player, loads the
 * resource URI, prepares synchronously and starts it. stopSound stops and resets the same player
 * so that the next play call can reuse it. Failures are logged or swallowed instead of being
 * thrown to the caller.
 */
package com.renvalin.fateyandroid.twilio.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.activity.FateyApplication
import com.renvalin.fateyandroid.audioSwitch.AudioInterface
import com.renvalin.fateyandroid.audioSwitch.AudioUtils
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * Implementation of CallSoundManager play incoming/outgoing sound when call video/voice
 */
class CallSoundManagerImpl private constructor(private val context: Context) : CallSoundManager {

    companion object {
        @JvmStatic
        fun getInstance(): CallSoundManagerImpl = HOLDER.INSTANCE
    }

    /**
     * The holder object builds the single instance on the first getInstance call, using the
     * application context.
     */
    private object HOLDER {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = CallSoundManagerImpl(FateyApplication.getInstance())
    }

    private val audioInterface: AudioInterface by lazy {
        AudioUtils.getInstance()
    }

    /**
     * The URI is built from the package name and the numeric raw resource id, which setDataSource
     * resolves to the bundled sound.
     */
    private val incomingCallSoundUri =
        Uri.parse("android.resource://" + context.packageName + File.separator + R.raw.incoming_call_ringtone)
    private val outgoingCallTwilioSound =
        Uri.parse("android.resource://" + context.packageName + File.separator + R.raw.out_going_call_ringtone)

    /**
     * The player is created eagerly, and playSound creates a new one if this ever becomes null.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()

    override fun playIncommingSound() {
        audioInterface.chooseDevice(1)
        try {
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .build())
        }catch (ex:Exception){
            Timber.tag(TAG).d("error")
        }

        playSound(incomingCallSoundUri, true)
    }

    override fun playOutgoingSound() {
        try {
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                .build())
        }catch (ignored:Exception){}
        playSound(outgoingCallTwilioSound, true)
    }

    private fun playSound(soundUri: Uri, looping: Boolean) {
        try {
            // Stopping and resetting returns an existing player to the idle state, which
            // setDataSource requires before it can take a new source.
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            } else {
                mediaPlayer = MediaPlayer()
            }

            mediaPlayer?.setDataSource(context, soundUri)
            mediaPlayer?.isLooping = looping
            // prepare blocks the calling thread until the resource is loaded, so start runs only
            // after preparation succeeds.
            mediaPlayer?.prepare()
            mediaPlayer?.start()

        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.message.toString())
        } catch (e: SecurityException) {
            Log.e(TAG, e.message.toString())
        } catch (e: IllegalStateException) {
            Log.e(TAG, e.message.toString())
        } catch (e: IOException) {
            Log.e(TAG, e.message.toString())
        }
    }

    /**
     * The player is stopped and reset but not released, so the next playSound reuses it, and any
     * exception is ignored.
     */
    override fun stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
        }catch (ignored:Exception){}
    }
}
