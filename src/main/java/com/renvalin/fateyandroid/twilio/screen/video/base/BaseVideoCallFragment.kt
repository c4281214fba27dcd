/*
 * Runs one Twilio Video call inside a fragment that also acts as the call's own VideoCapturer,
 * feeding camera frames to the SDK through the CapturerObserver it receives in initialize(). The
 * lifecycle drives setup in order: onCreate reads the call arguments, onViewCreated creates the
 * local tracks once camera and microphone are granted, and a subclass then calls connectToRoom.
 * From there the Room, LocalParticipant and RemoteParticipant listeners push events into abstract
 * hooks that subclasses implement for the UI. A Handler tick chain counts call seconds into shared
 * singletons, and a CountDownTimer ends an outgoing call that is still unanswered. Teardown in
 * onDestroy restores the audio state and window flags and releases the tracks.
 */
package com.renvalin.fateyandroid.twilio.screen.video.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.audioSwitch.AudioInterface
import com.renvalin.fateyandroid.audioSwitch.AudioUtils
import com.renvalin.fateyandroid.data.prefs.DataNotice
import com.renvalin.fateyandroid.twilio.audio.CallSoundManagerImpl
import com.renvalin.fateyandroid.twilio.base.BaseFragment
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio
import com.renvalin.fateyandroid.twilio.model.DataVideoCall
import com.renvalin.fateyandroid.twilio.screen.video.VideoCallFragment
import com.renvalin.fateyandroid.twilio.screen.video.utils.camera.Camera1Loader
import com.renvalin.fateyandroid.twilio.screen.video.utils.camera.Camera2Loader
import com.renvalin.fateyandroid.twilio.screen.video.utils.camera.CameraLoader
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.utils.DeviceUtil
import com.renvalin.fateyandroid.twilio.utils.TwilioUtils
import com.twilio.video.AudioCodec
import com.twilio.video.BandwidthProfileOptions
import com.twilio.video.ConnectOptions
import com.twilio.video.EncodingParameters
import com.twilio.video.G722Codec
import com.twilio.video.H264Codec
import com.twilio.video.IsacCodec
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalDataTrack
import com.twilio.video.LocalDataTrackPublication
import com.twilio.video.LocalAudioTrackPublication
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.LocalVideoTrackPublication
import com.twilio.video.NetworkQualityConfiguration
import com.twilio.video.NetworkQualityLevel
import com.twilio.video.NetworkQualityVerbosity
import com.twilio.video.OpusCodec
import com.twilio.video.PcmaCodec
import com.twilio.video.PcmuCodec
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoBandwidthProfileOptions
import com.twilio.video.VideoCapturer
import com.twilio.video.VideoCodec
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFormat
import com.twilio.video.VideoTrack
import com.twilio.video.Vp8Codec
import com.twilio.video.Vp9Codec
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import tvi.webrtc.CapturerObserver
import tvi.webrtc.SurfaceTextureHelper

/**
 * Subclasses supply the UI hooks and bitrate limits, while this class owns the room, the tracks,
 * the audio focus and the call timers.
 */
abstract class BaseVideoCallFragment<V : BaseVideoCallViewModel> : BaseFragment<V>(), VideoCapturer {

    var elapsedRealtime: Long = 0

    // Call sign
    var isParticipantJoin = false
    /**
     * Makes disconnect() act at most once; onDisconnected also sets it, so a later disconnect()
     * call does not touch the room again.
     */
    private var isDisconnected = false
    var isManualDisconnect: Boolean = false

    /**
     * Posts the first tick one second ahead; the flag stops a second self-rescheduling chain from
     * starting, which would make the count run twice as fast.
     */
    fun startUpdateDuration() {
        if (!timerIsRunning) {
            mHandler.sendEmptyMessageDelayed(10000, 1000)
            timerIsRunning = true
        }
    }

    /**
     * Removing the pending message breaks the chain, because each tick only schedules the next one
     * from inside handleMessage.
     */
    fun stopUpdateDuration() {
        if (timerIsRunning) {
            mHandler.removeMessages(10000)
            timerIsRunning = false
        }
    }

    @Suppress("LeakingThis")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(m: Message) {
            // Derives h/m/s from the running total; for example, secondCount 3725 gives seconds 5,
            // minutes 62, then hours 1 and minutes 2.
            if (m.what == 10000) {
                ++secondCount
                seconds = secondCount % 60
                if (secondCount >= 60) {
                    minutes = secondCount / 60
                    if (minutes >= 60) {
                        hours = minutes / 60
                        minutes %= 60
                    }
                }

                // The total is pushed to the sync layer and to DataNotice before the subclass
                // redraws, so every consumer sees the same count on each tick.
                syncTwilio.updateCallDuration(secondCount)

                updateDuration()
                dataNotice.seconds = secondCount
                onTiktok()
                // Re-arms itself, so ticks keep coming until stopUpdateDuration removes the
                // pending message.
                sendEmptyMessageDelayed(10000, 1000)
            }
        }
    }

    /**
     * Called once per tick, after the duration fields and DataNotice have been updated.
     */
    protected abstract fun onTiktok()
    private var timerIsRunning = false
    protected var seconds = 0
    protected var hours = 0
    protected var minutes = 0
    /**
     * Nothing in this class resets it, so stopping and restarting the timer resumes from the
     * previous total.
     */
    protected var secondCount = 0
    protected var room: Room? = null
    /**
     * Set after onDestroy has called disconnect(); when the later onDisconnected callback sees it,
     * the audio restore is skipped.
     */
    private var disconnectedFromOnDestroy = false
    var dataVideoCall: DataVideoCall? = null
    private var isRoomConnected = false
    private var localParticipant: LocalParticipant? = null
    private var dataIncomingVideo: DataNoticeVideoTwilio? = null
    private var participantIdentity: String? = null
    /**
     * Saved by configureAudio(true) and written back by configureAudio(false).
     */
    private var previousMicrophoneMute = false
    /**
     * Captured in onCreate and restored in onDestroy; it stays null when no activity was attached.
     */
    private var savedAudioStreamType: Int? = null
    private var previousAudioMode = 0
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set by initialize() and cleared by stopCapture(), so frames delivered after a stop find no
     * observer.
     */
    var videoCaptureObserver: CapturerObserver? = null
    var processDataTask: VideoCallFragment.ProcessPreviewDataTask? = null
    /**
     * Reset to false whenever capture starts.
     */
    val inProgress = AtomicBoolean(false)

    // Ends an outgoing call that is still waiting (state 1) after two minutes
    private var countDownTimer: CountDownTimer? = object : CountDownTimer(120000L, 120000L) {
        override fun onTick(millisUntilFinished: Long) {}
        // The state check makes a finish harmless once the call has reached state 2. The interval
        // equals the duration, so only onFinish does any work.
        override fun onFinish() {
            if (viewModel.stateCalling.value != null && viewModel.stateCalling.value == 1) {
                syncTwilio.disconnect(dataVideoCall?.callType == ConstantTwilio.CallType.OUTGOING, true)
                disconnect()
                onTimeOutWaiting()
            }
        }
    }

    private val mCallSoundManager by lazy {
        CallSoundManagerImpl.getInstance()
    }

    /**
     * Shared singleton that receives the tick count, the error message on an error disconnect and
     * the target's data from onViewCreated.
     */
    private val dataNotice = DataNotice.getInstance()

    val syncTwilio: SyncTwilio by lazy {
        SyncTwilioImpl.getInstance()
    }

    private val audioManager by lazy {
        // Resolved on first use inside configureAudio, so the activity must be attached by then.
        activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so onDestroy can hand volume keys back to the stream they controlled before the
        // call.
        savedAudioStreamType = activity?.volumeControlStream

        val intentFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        dataIncomingVideo = DataNoticeVideoTwilio()
        disableScreenCapture()
        // When the argument is missing, dataVideoCall stays null and the ids and token below are
        // never copied.
        dataVideoCall = arguments?.getParcelable("KEY_PARAMS_VIDEO_CALL")
        // Copies the caller id, target id and web token into the incoming-call notice data.
        dataVideoCall?.run {
            dataIncomingVideo?.apply {
                uid = myId
                auid = targetUid
                webToken = dataVideoCall?.webToken
            }

        }
    }

    private val audioInterface: AudioInterface by lazy {
        AudioUtils.getInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //set media
        audioInterface.activeSession()
        // Tracks are created only when both permissions are held, but the subclass always gets the
        // result so it can react to a denial.
        val permissionCheck = DeviceUtil.checkPermission(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        if (permissionCheck) {
            createAudioAndVideoTracks()
        }
        onPermissionChoose(permissionCheck)
        bindingData()

        dataNotice.mapData(true, dataVideoCall?.targetUid, dataVideoCall?.handleName)
        // Callback from the sync layer: it cancels the waiting timer, disconnects and closes the
        // activity.
        syncTwilio.handleDataSync {
            countDownTimer?.cancel()
            disconnect()
            activity?.finish()
        }
    }

    private fun disableScreenCapture() {
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun enableScreenCapture() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Only outgoing calls observe the state, so incoming calls never play the outgoing sound or
     * start the two-minute timeout here.
     */
    open fun bindingData() {
        //init Calling (state 1: calling, state 2: joined)
        if (dataVideoCall?.callType == ConstantTwilio.CallType.OUTGOING) {
            viewModel.stateCalling.value = 1
            // For "ENTER_ROOM" the value is already 2 before observing, so the first delivery goes
            // straight to the joined branch with no outgoing sound.
            if (dataVideoCall?.intentType ?: null == "ENTER_ROOM")
                viewModel.stateCalling.value = 2
            // Observed with the fragment as lifecycle owner; state 1 starts the outgoing sound and
            // the timeout, and state 2 stops both and hides the waiting layout.
            viewModel.stateCalling.observe(this, Observer {
                when (it) {
                    1 -> {
                        mCallSoundManager.playOutgoingSound()
                        showLayoutWaitingCall(true)
                        countDownTimer?.start()
                    }
                    2 -> {
                        countDownTimer?.cancel()
                        mCallSoundManager.stopSound()
                        showLayoutWaitingCall(false)
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests 1080x1920 frames, matching the size reported by getCaptureFormat.
        cameraLoader.onResume(1080, 1920)
        // onPause releases the video track, so a new one is created on each resume when
        // permissions allow.
        if (localVideoTrack == null && TwilioUtils.checkPermissionForCameraAndMicrophone(context)) {
            localVideoTrack = LocalVideoTrack.create(WeakReference(context).get()!!, true, this)
        }
        if (localVideoTrack != null && localParticipant != null) {
            // Republishes only when already in a room; before connecting, connectToRoom attaches
            // the track itself.
            localParticipant?.publishTrack(localVideoTrack!!)
        }
        localParticipant?.setEncodingParameters(encodingParameters)
    }


    /**
     * The track is unpublished before release because a released track cannot be used again, which
     * is why onResume builds a new one.
     */
    override fun onPause() {
        cameraLoader.onPause()
        if (localVideoTrack != null && localParticipant != null) {
            localParticipant?.unpublishTrack(localVideoTrack!!)
        }
        localVideoTrack?.release()
        localVideoTrack = null
        super.onPause()
    }

    private var localAudioTrack: LocalAudioTrack? = null
    var localVideoTrack: LocalVideoTrack? = null

    /**
     * The video track uses this fragment as its capturer with videoFormat, and both tracks start
     * enabled.
     */
    private fun createAudioAndVideoTracks() {
        localAudioTrack = LocalAudioTrack.create(
            WeakReference(context).get()!!, true
        )
        localVideoTrack = LocalVideoTrack.create(
            WeakReference(context).get()!!, true, this,videoFormat
        )
    }

    /**
     * Flips the enabled state without unpublishing, so the track stays in the room.
     */
    fun switchVideo() {
        localVideoTrack?.apply {
            enable(!isEnabled)
        }
    }

    fun switchMic() {
        localAudioTrack?.apply {
            enable(!isEnabled)
        }
    }

    /**
     * Audio state is restored before disconnect(), and the flag is set right after it so the
     * asynchronous onDisconnected skips a second audio restore.
     */
    override fun onDestroy() {
        audioInterface.resetSession()
        if (savedAudioStreamType != null) {
            activity?.volumeControlStream = savedAudioStreamType!!
        }
        turnScreenOff()
        disconnect()
        disconnectedFromOnDestroy = true
        enableScreenCapture()
        releaseAllData()
        super.onDestroy()
    }

    /**
     * The timer is nulled, not just cancelled, so its onFinish cannot run against a view that is
     * gone.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        countDownTimer = null
        stopUpdateDuration()
        super.onDestroyView()
    }

    /**
     * With roomListener null, a later connectToRoom gets no Room, because the connect call sits
     * inside roomListener?.let.
     */
    private fun releaseAllData() {
        mCallSoundManager.stopSound()
        roomListener = null
        participantListener = null
        localParticipant = null
        localAudioTrack?.release()
        localVideoTrack?.release()
        localAudioTrack = null
        localVideoTrack = null
        room = null
    }

    private var roomListener: Room.Listener? = object : Room.Listener {
        override fun onConnected(room: Room) {
            audioInterface.chooseDevice(2, false)
            isRoomConnected = true
            // Switches to call audio on connect; the matching restore happens in onDisconnected.
            configureAudio(true)
            this@BaseVideoCallFragment.onConnected()
            localParticipant = room.localParticipant
            localParticipant?.setListener(localParticipantListener)
            // Only the first participant already in the room is picked up, which fits a one-to-one
            // call.
            room.remoteParticipants.firstOrNull()?.let {
                addRemoteParticipant(it)
            }
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            postTwilioError(
                room.sid,
                twilioException.code,
                twilioException.explanation,
                "RoomListener.OnReconnecting"
            )
        }


        override fun onReconnected(room: Room) {
            // Do nothing
        }

        override fun onConnectFailure(
            room: Room,
            e: TwilioException
        ) {
            syncTwilio.calFailed()
            isRoomConnected = false
            audioInterface.resetSession()
            this@BaseVideoCallFragment.onConnectFailure()
            postTwilioError(room.sid, e.code, e.explanation, "RoomListener.OnConnectFailure")
        }

        // A null exception means a normal disconnect and is logged with code 0; otherwise the
        // error text is also stored in DataNotice.
        override fun onDisconnected(room: Room, e: TwilioException?) {
            e?.let {
                postTwilioError(room.sid, it.code, it.explanation, "RoomListener.onDisconnected")
                dataNotice.messageError =  getString(R.string.error_by_twilio)
            } ?: postTwilioError(room.sid, 0, "api disconnect success No error", "RoomListener.onDisconnected")
            audioInterface.resetSession()
            isRoomConnected = false
            isDisconnected = true
            this@BaseVideoCallFragment.onDisconnected()
            localParticipant = null
            // Skipped when the disconnect came from onDestroy, where the session was already
            // reset.
            if (!disconnectedFromOnDestroy) {
                configureAudio(false)
            }

        }

        override fun onParticipantConnected(
            room: Room,
            participant: RemoteParticipant
        ) {
            // For outgoing calls, moving to state 2 lets the observer stop the outgoing sound and
            // cancel the timeout.
            isParticipantJoin = true
            if (dataVideoCall?.callType == ConstantTwilio.CallType.OUTGOING)
                viewModel.stateCalling.value = 2
            addRemoteParticipant(participant)
        }

        override fun onParticipantDisconnected(
            room: Room,
            participant: RemoteParticipant
        ) {
            isParticipantJoin = false
            // Only the peer whose identity prefix before "-" equals targetUid is handled, yet
            // isParticipantJoin is cleared for any participant who leaves.
            if (dataVideoCall?.targetUid.equals(getUidFromIdentity(participant.identity))) {
                this@BaseVideoCallFragment.onParticipantDisconnected()
                removeRemoteParticipant(participant)
                postTwilioError(
                    room.sid,
                    0,
                    "participant disconnect",
                    "RoomListener.onParticipantDisconnected"
                )
            }
        }

        override fun onRecordingStarted(room: Room) {
            // Indicates when media shared to a Room is being recorded.
        }

        override fun onRecordingStopped(room: Room) {
            // Indicates when media shared to a Room is no longer being recorded.
        }
    }

    /**
     * Forwards audio and data publication failures to postTwilioError, and only when the room has
     * a sid; the other callbacks do nothing.
     */
    private val localParticipantListener: LocalParticipant.Listener =
        object : LocalParticipant.Listener {
            override fun onAudioTrackPublished(
                localParticipant: LocalParticipant,
                localAudioTrackPublication: LocalAudioTrackPublication
            ) {

            }

            override fun onAudioTrackPublicationFailed(
                localParticipant: LocalParticipant,
                localAudioTrack: LocalAudioTrack,
                twilioException: TwilioException
            ) {
                room?.sid?.let { postTwilioError(
                    it,
                    twilioException.code,
                    twilioException.explanation,
                    "ParticipantListener.onAudioTrackSubscriptionFailed"
                ) }
            }

            override fun onDataTrackPublished(
                localParticipant: LocalParticipant,
                localDataTrackPublication: LocalDataTrackPublication
            ) {

            }

            override fun onDataTrackPublicationFailed(
                localParticipant: LocalParticipant,
                localDataTrack: LocalDataTrack,
                twilioException: TwilioException
            ) {
                room?.sid?.let { postTwilioError(
                    it,
                    twilioException.code,
                    twilioException.explanation,
                    "ParticipantListener.onVideoTrackSubscriptionFailed"
                ) }
            }

            override fun onNetworkQualityLevelChanged(
                localParticipant: LocalParticipant,
                networkQualityLevel: NetworkQualityLevel
            ) {

            }

            override fun onVideoTrackPublished(
                localParticipant: LocalParticipant,
                localVideoTrackPublication: LocalVideoTrackPublication
            ) {

            }

            override fun onVideoTrackPublicationFailed(
                localParticipant: LocalParticipant,
                localVideoTrack: LocalVideoTrack,
                twilioException: TwilioException
            ) {

            }
        }

    /**
     * Tracks are attached only if they were created, so a call without permissions joins with no
     * local media.
     */
    fun connectToRoom(roomName: String, accessToken: String) {
        val nqConfig = NetworkQualityConfiguration(
            NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_MINIMAL,
            NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_MINIMAL
        )
        val connectOptionsBuilder = ConnectOptions.Builder(accessToken)
            .roomName(roomName)
        localAudioTrack?.apply {
            connectOptionsBuilder.audioTracks(listOf(localAudioTrack!!))
        }
        localVideoTrack?.apply {
            connectOptionsBuilder.videoTracks(listOf(localVideoTrack!!))
        }
        // Bitrates are divided by 1024 with integer division; for example, maxSubscriptionBitrate
        // 2,048,000 gives 2000.
        connectOptionsBuilder
            .preferAudioCodecs(listOf(audioCodec))
            .preferVideoCodecs(listOf(videoCodec))
            .encodingParameters(encodingParameters)
            .bandwidthProfile(
                BandwidthProfileOptions(
                    VideoBandwidthProfileOptions.Builder()
                        .maxSubscriptionBitrate(maxSubscriptionBitrate / 1024)
                        .build()
                )
            )

            .enableNetworkQuality(true)
            .networkQualityConfiguration(nqConfig)
            .enableAutomaticSubscription(true)
        // Video.connect returns the Room right away; connection results arrive later through
        // roomListener.
        room = roomListener?.let {
            Video.connect(
                WeakReference(this@BaseVideoCallFragment.context).get()!!, connectOptionsBuilder.build(),
                it
            )
        }
    }

    /**
     * The when subject is a fixed string, so this always returns OpusCodec.
     */
    private val audioCodec: AudioCodec
        get() = when ("opus") {
            "isac" -> IsacCodec()
            "opus" -> OpusCodec()
            "PCMA" -> PcmaCodec()
            "PCMU" -> PcmuCodec()
            "G722" -> G722Codec()
            else -> OpusCodec()
        }
    /**
     * The subject is fixed at "VP8", so this always returns Vp8Codec(false).
     */
    private val videoCodec: VideoCodec
        get() =
            when ("VP8") {
                "VP8" -> Vp8Codec(false)
                "H264" -> H264Codec()
                "VP9" -> Vp9Codec()
                else -> Vp8Codec()
            }

    /**
     * The audio limit parses to 0, and the video limit is maxVideoBitrate / 1024; for example,
     * 1,536,000 gives 1500.
     */
    private val encodingParameters: EncodingParameters
        get() {
            return EncodingParameters(Integer.parseInt("0"), maxVideoBitrate / 1024)
        }

    private fun configureAudio(enable: Boolean) {
        if (enable) {
            // The current mode is saved before switching so the disable branch can put it back.
            previousAudioMode = audioManager.mode
            // request granular audio focus

            requestAudioFocusManager()
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            // Use MODE_IN_COMMUNICATION as the default audio mode. It is required to be in this mode when playout and/or recording starts for
            // best possible VoIP performance.
            activity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL

            // Remember the microphone mute state to restore it afterwards.
            previousMicrophoneMute = audioManager.isMicrophoneMute
        } else {
            audioManager.mode = previousAudioMode
            val request = audioFocusRequest
            // On API 26 and above it uses the stored request; the legacy abandon also covers the
            // case where no request was ever stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                audioManager.abandonAudioFocusRequest(request)
            } else {
                audioManager.abandonAudioFocus(null)
            }
            audioManager.isMicrophoneMute = previousMicrophoneMute
        }
    }

    /**
     * Asks for transient focus tagged as voice communication, and keeps the API 26+ request so
     * configureAudio(false) can abandon that same object.
     */
    private fun requestAudioFocusManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { }
                .build()
            audioFocusRequest = focusRequest
            audioManager.requestAudioFocus(focusRequest)
        } else {
            audioManager.requestAudioFocus(
                null, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
    }

    /**
     * Only video subscribe and unsubscribe events do anything; every other callback is empty.
     */
    private var participantListener: RemoteParticipant.Listener? =
        object : RemoteParticipant.Listener {
            override fun onAudioTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {

            }

            override fun onAudioTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onAudioTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {

            }

            override fun onDataTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {

            }

            override fun onDataTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {

            }

            override fun onDataTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onDataTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {

            }

            override fun onDataTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {

            }

            override fun onNetworkQualityLevelChanged(
                remoteParticipant: RemoteParticipant,
                networkQualityLevel: NetworkQualityLevel
            ) {

            }

            override fun onVideoTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {

                // Covers a peer who was already in the room at connect time, since that path goes
                // through addRemoteParticipant, which does not change the calling state.
                if (dataVideoCall?.callType == ConstantTwilio.CallType.OUTGOING) {
                    viewModel.stateCalling.value = 2
                }
                addRemoteParticipantVideo(remoteVideoTrack)
            }

            override fun onVideoTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onVideoTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {

                removeParticipantVideo(remoteVideoTrack)
            }

            override fun onAudioTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onVideoTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }
        }

    /**
     * Records the identity that removeRemoteParticipant checks against, and shows the first video
     * track if it is already subscribed; otherwise onVideoTrackSubscribed shows it later through
     * the attached listener.
     */
    private fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        onParticipantConnected()
        participantIdentity = remoteParticipant.identity
        if (remoteParticipant.remoteVideoTracks.firstOrNull()?.isTrackSubscribed == true) {
            remoteParticipant.remoteVideoTracks.firstOrNull()?.remoteVideoTrack?.apply {
                addRemoteParticipantVideo(this)
            }
        }
        participantListener?.apply {
            remoteParticipant.setListener(this)
        }
    }

    /**
     * Ignores any participant other than the one recorded, and removes only the first video track.
     */
    private fun removeRemoteParticipant(remoteParticipant: RemoteParticipant) {
        if (remoteParticipant.identity != participantIdentity) {
            return
        }
        if (remoteParticipant.remoteVideoTracks.firstOrNull()?.isTrackSubscribed == true) {
            remoteParticipant.remoteVideoTracks.firstOrNull()?.remoteVideoTrack?.apply {
                removeParticipantVideo(this)
            }
        }
    }

    /**
     * Repeated calls do nothing once the flag is set, so onDestroy, timers and end-call paths can
     * all call it.
     */
    fun disconnect() {
        if (!isDisconnected) {
            isDisconnected = true
            room?.disconnect()
        }
    }

    /**
     * Subclasses can override this to add steps around disconnecting and closing the activity.
     */
    protected open fun handleEndCall() {
        disconnect()
        activity?.finish()
    }

    abstract fun onPermissionChoose(granted: Boolean)

    abstract fun showLayoutWaitingCall(isShow: Boolean)

    abstract fun onTimeOutWaiting()

    abstract fun onConnectFailure()

    abstract fun onConnected()

    /**
     * Marks the call as talking in the sync layer whenever a remote participant is added.
     */
    fun onParticipantConnected() {
        syncTwilio.talking()
    }

    abstract fun addRemoteParticipantVideo(videoTrack: VideoTrack)

    abstract fun removeParticipantVideo(videoTrack: VideoTrack)

    abstract fun onParticipantDisconnected()

    abstract fun onDisconnected()

    protected abstract fun updateDuration()

    protected abstract fun postTwilioError(roomId: String, code: Int, erroMsg: String?, from: String)

    /**
     * Orders the two ids so both sides build the same name; for example, myId "b" with targetId
     * "a" gives "ab", and so does the reverse. An empty id gives "".
     */
    fun createRoomNameFromIds(myId: String, targetId: String): String {
        return if (targetId.isEmpty() || myId.isEmpty())
            ""
        else {
            if (targetId < myId) {
                targetId + myId
            } else {
                myId + targetId
            }
        }
    }

    abstract val maxSubscriptionBitrate: Long

    abstract val maxVideoBitrate: Int

    /**
     * Width, height and frame rate are ignored; it resets inProgress and reports a successful
     * start to the observer.
     */
    override fun startCapture(width: Int, height: Int, framerate: Int) {
        inProgress.set(false)
        videoCaptureObserver?.onCapturerStarted(true)
    }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        applicationContext: Context?,
        capturerObserver: CapturerObserver?
    ) {
        videoCaptureObserver = capturerObserver
    }

    /**
     * The observer is cleared first so no frame reaches the SDK while the preview task and the
     * camera are being shut down.
     */
    override fun stopCapture() {
        videoCaptureObserver = null
        if (processDataTask?.isCancelled == false) {
            processDataTask?.cancel(true)
            processDataTask = null
        }
        cameraLoader.onPause()
        cameraLoader.releaseCamera()
    }

    /**
     * Reports portrait 1080x1920 at 24 fps.
     */
    override fun getCaptureFormat(): VideoFormat = VideoFormat(VideoDimensions(1080, 1920), 24)
    /**
     * Picks Camera1 below API 21, where Camera2 is not available; the activity must be attached at
     * first access, which happens in onResume.
     */
    val cameraLoader: CameraLoader by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Camera1Loader(activity!!)
        } else {
            Camera2Loader(activity!!)
        }
    }

    var videoFormat = VideoFormat(VideoDimensions.HD_1080P_VIDEO_DIMENSIONS, 24)
    /**
     * Marks the frames as camera video, not screen content.
     */
    override fun isScreencast(): Boolean {
        return false
    }

    /**
     * Takes the text before the first "-"; for example, "42-phone" gives "42", and an identity
     * with no dash is returned whole.
     */
    private fun getUidFromIdentity(identity: String): String =
        identity.split("-")[0]
}
