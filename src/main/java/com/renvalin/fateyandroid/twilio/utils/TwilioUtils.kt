/*
 * Helpers for a Twilio video call. One checks that both camera and microphone permissions are
 * granted. The other two map a codec name string to an audio or video codec object, falling back
 * to Opus or VP8 when the name is null or unmatched.
 */
package com.renvalin.fateyandroid.twilio.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.twilio.video.AudioCodec
import com.twilio.video.G722Codec
import com.twilio.video.H264Codec
import com.twilio.video.IsacCodec
import com.twilio.video.OpusCodec
import com.twilio.video.PcmaCodec
import com.twilio.video.PcmuCodec
import com.twilio.video.VideoCodec
import com.twilio.video.Vp8Codec
import com.twilio.video.Vp9Codec

object TwilioUtils {
    fun checkPermissionForCameraAndMicrophone(context: Context?): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        val resultMic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        // Returns true only when both CAMERA and RECORD_AUDIO are granted; if either is denied the
        // result is false.
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED
    }

    fun getAudioCodecPreference(audioCodecName: String?): AudioCodec {
        // The when matches strings case-sensitively, so "OPUS" or "pcma" fall through to the Opus
        // default.
        audioCodecName?.let { name ->
            when (name) {
                "isac" -> return IsacCodec()
                "opus" -> return OpusCodec()
                "PCMA" -> return PcmaCodec()
                "PCMU" -> return PcmuCodec()
                "G722" -> return G722Codec()
            }
        }

        return OpusCodec()
    }

    fun getVideoCodecPreference(videoCodecName: String?): VideoCodec {
        videoCodecName?.let { name ->
            when (name) {
                "VP8" -> {
                    // An explicit "VP8" is built with simulcast turned off, while the fallback
                    // below uses the no-argument constructor.
                    val simulcast = false
                    return Vp8Codec(simulcast)
                }
                "H264" -> return H264Codec()
                "VP9" -> return Vp9Codec()
            }
        }

        return Vp8Codec()
    }
}
