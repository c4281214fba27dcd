/*
 * Shows an incoming voice or video call screen that vibrates until the user accepts, rejects,
 * presses back, or a two-minute timer runs out. onCreate reads the call kind and, for voice, the
 * CallInvite from the fragment arguments. onViewCreated starts the timer and vibration and
 * registers a sync callback that closes the activity. Accept and reject send an action intent to
 * IncomingCallService or IncomingVideoService, chosen by the call kind. onDestroy disconnects the
 * sync unless the matching notice data reports isOpeningCalling, then stops sound and vibration
 * and restores the default volume stream.
 */
package com.renvalin.fateyandroid.twilio.screen.incoming

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.twilio.audio.CallSoundManager
import com.renvalin.fateyandroid.twilio.audio.CallSoundManagerImpl
import com.renvalin.fateyandroid.twilio.audio.CallVibrationManager
import com.renvalin.fateyandroid.twilio.audio.CallVibrationManagerImpl
import com.renvalin.fateyandroid.twilio.base.BaseFragment
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio
import com.renvalin.fateyandroid.twilio.model.DataNoticeVoiceTwilio
import com.renvalin.fateyandroid.twilio.service.IncomingCallService
import com.renvalin.fateyandroid.twilio.service.IncomingVideoService
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.twilio.utils.loadImage
import com.twilio.voice.CallInvite
import kotlinx.android.synthetic.main.fragment_incoming.*
import timber.log.Timber
import java.net.URLDecoder

/**
 * Argument key whose value is read in onCreate as a serialized ConstantTwilio.CallKind.
 */
const val INCOMING_CALL_TYPE = "INCOMING_CALL_TYPE"

private const val TAG = "IncomingFragment"

class IncomingFragment : BaseFragment<IncomingViewModel>() {

    private val syncTwilio: SyncTwilio by lazy { SyncTwilioImpl.getInstance() }

    private val mCallSoundManager: CallSoundManager by lazy { CallSoundManagerImpl.getInstance() }
    private val mVibrationManager: CallVibrationManager by lazy { CallVibrationManagerImpl.getInstance() }
    /**
     * Created in init and started in onViewCreated. It is cancelled on accept, on reject, in the
     * sync callback and in onDestroyView, so onFinish cannot later disconnect or close the
     * activity.
     */
    private var handleTimeout: CountDownTimer?

    private var callInvite: CallInvite? = null

    /**
     * Stays null when the argument is missing. Accept and reject then send no intent, and the
     * caller name shows as an empty string.
     */
    private var callKind: ConstantTwilio.CallKind? = null

    private val dataIncomingVoice: DataNoticeVoiceTwilio by lazy { DataNoticeVoiceTwilio.getInstance() }
    private val dataIncomingVideo: DataNoticeVideoTwilio by lazy { DataNoticeVideoTwilio.getInstance() }

    init {
        // Stops ringing and closes the screen when the call is not answered within two minutes
        handleTimeout = object : CountDownTimer(120 * 1000L, 120 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Runs only if nothing cancelled the timer during the 120 000 ms, since the tick
            // interval equals the whole duration.
            override fun onFinish() {
                syncTwilio.disconnect(false, true)
                activity?.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        turnScreenOn()
        // The nullable cast yields null when the key is absent, instead of throwing.
        callKind = arguments?.getSerializable(INCOMING_CALL_TYPE) as ConstantTwilio.CallKind?
        when (callKind) {
            ConstantTwilio.CallKind.VOICE -> {
                // Only voice calls carry a CallInvite. For video calls, initView reads the caller
                // from dataIncomingVideo instead.
                callInvite =
                    arguments?.getParcelable("INCOMING_DATA_TWILIO")
            }
            ConstantTwilio.CallKind.VIDEO -> {
                Timber.d("onCreate: CallKind.VIDEO ")
            }
            else -> {
            }
        }
    }

    fun onBackPress() {
        // Acts only when this fragment is on top of the navigator, so a back press over another
        // fragment leaves the call untouched.
        if (navigator.getTopFragment() is IncomingFragment) {
            rejectCall()
            turnScreenOff()
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is registered before the timer starts, and it cancels the timer so a late
        // onFinish cannot run a second disconnect.
        syncTwilio.handleDataSync {
            handleTimeout?.cancel()
            activity?.finish()
        }
        handleTimeout?.start()
        // Volume keys adjust the ring stream until onDestroy switches back to the default stream.
        activity?.volumeControlStream = AudioManager.STREAM_RING
        mVibrationManager.vibrate()
        initView()
        setOnClick()
    }

    private fun setOnClick() {
        btnCallAccept.setOnClickListener {
            // Repeated taps within the double-click window are ignored, so the service receives
            // only one action.
            if (isDoubleClick()) return@setOnClickListener
            handleTimeout?.cancel()
            mCallSoundManager.stopSound()
            when (callKind) {
                ConstantTwilio.CallKind.VOICE -> {
                    // By this point the timer and the sound are already stopped, so a voice accept
                    // with no invite leaves the screen open without a timeout.
                    if (callInvite == null) return@setOnClickListener
                    val intent = Intent(context, IncomingCallService::class.java)
                    intent.action = "FATEY_ACTION_ACCEPT_VOICE"
                    // The invite goes back to the service under the same key it arrived under.
                    intent.putExtra("INCOMING_DATA_TWILIO", callInvite)
                    context?.startService(intent)
                }
                ConstantTwilio.CallKind.VIDEO -> {
                    val intent = Intent(context, IncomingVideoService::class.java)
                    intent.action = "FATEY_ACTION_ACCEPT_VIDEO"
                    context?.startService(intent)
                }
                else -> {
                }
            }
        }

        btnCallReject.setOnClickListener {
            if (isDoubleClick()) return@setOnClickListener
            rejectCall()
        }
    }

    private fun rejectCall() {
        handleTimeout?.cancel()
        turnScreenOff()
        mCallSoundManager.stopSound()
        when (callKind) {
            ConstantTwilio.CallKind.VOICE -> {
                val intent = Intent(activity, IncomingCallService::class.java)
                intent.action = "FATEY_ACTION_REJECT_VOICE"
                // Voice reject hands the invite to the service, while the video service receives
                // only the action.
                intent.putExtra("INCOMING_DATA_TWILIO", callInvite)
                activity?.startService(intent)
            }
            ConstantTwilio.CallKind.VIDEO -> {
                val intent = Intent(activity, IncomingVideoService::class.java)
                intent.action = "FATEY_ACTION_REJECT_VIDEO"
                activity?.startService(intent)
            }
            else -> {
            }
        }
        // Finishes the activity for every kind, including when no intent was sent.
        activity?.finish()
    }

    private fun initView() {
        btnCallAccept.loadImage(R.drawable.ic_call_start)
        btnCallReject.loadImage(R.drawable.ic_call_end)
        val from = callInvite?.customParameters?.get("NickName")
        val mFrom: String? = when (callKind) {
            ConstantTwilio.CallKind.VOICE -> {
                // A percent-encoded NickName is decoded first, so "Jo%20Ann" becomes "Jo Ann". An
                // empty or absent one falls back to callInvite.from.
                if (!TextUtils.isEmpty(from)) URLDecoder.decode(from, "UTF-8") else callInvite?.from
            }
            ConstantTwilio.CallKind.VIDEO -> dataIncomingVideo.handle
            else -> ""
        }
        tv_number.text = mFrom
        tv_status.text = getString(R.string.incoming_call)
    }


    override fun onDestroyView() {
        // Cancelling here keeps onFinish from reaching the activity after the view is gone.
        handleTimeout?.cancel()
        super.onDestroyView()
    }

    override val layoutId: Int get() {
        return R.layout.fragment_incoming
    }

    override fun viewModelClass(): Class<IncomingViewModel> {
        return IncomingViewModel::class.java
    }

    override fun onDestroy() {
        when (callKind) {
            ConstantTwilio.CallKind.VOICE -> {
                // While the call screen is opening, the disconnect is skipped so the session stays
                // connected for it.
                if (!dataIncomingVoice.isOpeningCalling) {
                    syncTwilio.disconnect(false)
                }
            }
            ConstantTwilio.CallKind.VIDEO -> {
                if (!dataIncomingVideo.isOpeningCalling) {
                    syncTwilio.disconnect(false)
                }
            }
            else -> {
            }
        }
        mCallSoundManager.stopSound()
        activity?.volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
        mVibrationManager.stop()
        super.onDestroy()
    }
}
