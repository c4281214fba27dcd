/*
 * Hosts the call screens and decides which one to show based on the launching intent. onCreate
 * first routes notification actions through handleIntent. When no action matches, it reads a
 * DataTwilioCall from the "data_twilio" bundle and starts an outgoing call or an incoming video
 * call through SyncTwilio before opening a call fragment. Accepting a voice call does not open the
 * screen directly: it publishes a DataVoiceCall to viewModel.dataIntentVoiceCall, and the observer
 * set up in bindingData opens it. When permissions are missing, the pending call data is stored in
 * the view model and the flow resumes in onRequestPermissionsResult under request code 8 (voice)
 * or 9 (video).
 */
package com.renvalin.fateyandroid.twilio

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.activity.FemaleCallActivity
import com.renvalin.fateyandroid.activity.MainActivity
import com.renvalin.fateyandroid.audioSwitch.AudioInterface
import com.renvalin.fateyandroid.audioSwitch.AudioUtils
import com.renvalin.fateyandroid.custom.listener.event.ShowDialogCamMicDenied
import com.renvalin.fateyandroid.data.prefs.Prefs
import com.renvalin.fateyandroid.twilio.base.BaseActivity
import com.renvalin.fateyandroid.twilio.base.dialog.LoadingDialog
import com.renvalin.fateyandroid.twilio.model.DataNoticeVideoTwilio
import com.renvalin.fateyandroid.twilio.model.DataNoticeVoiceTwilio
import com.renvalin.fateyandroid.twilio.model.DataTwilioCall
import com.renvalin.fateyandroid.twilio.model.DataVideoCall
import com.renvalin.fateyandroid.twilio.model.DataVoiceCall
import com.renvalin.fateyandroid.twilio.screen.incoming.IncomingFragment
import com.renvalin.fateyandroid.twilio.screen.video.VideoCallFragment
import com.renvalin.fateyandroid.twilio.screen.voice.VoiceCallFragment
import com.renvalin.fateyandroid.twilio.service.IncomingCallService
import com.renvalin.fateyandroid.twilio.service.IncomingVideoService
import com.renvalin.fateyandroid.twilio.sync.HealthCheckListener
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.twilio.utils.Constants
import com.renvalin.fateyandroid.utils.Define
import com.renvalin.fateyandroid.utils.DeviceUtil
import com.twilio.voice.CallInvite
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

private const val TAG = "TwilioActivity"

/**
 * This class will handle all logic related to call (voice_call, video_call)
 * Such as show UI incoming/call, ringing
 */
class TwilioMainActivity : BaseActivity<MainViewModel>() {
    override fun layoutId(): Int = R.layout.activity_twilio
    /**
     * Audio, sync and notice objects are process-wide singletons fetched on first use, so state
     * such as isOpeningCalling and callInvite is shared with the services and fragments that use
     * the same instances.
     */
    private val audioInterface: AudioInterface by lazy { AudioUtils.getInstance() }
    private val notificationManager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    private val syncTwilio: SyncTwilio by lazy { SyncTwilioImpl.getInstance() }
    private val dataNoticeVoiceTwilio by lazy { DataNoticeVoiceTwilio.getInstance() }
    private val dataIncomingVideo by lazy { DataNoticeVideoTwilio.getInstance() }
    val callPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    override val viewModelClass: Class<MainViewModel> get() {
        return MainViewModel::class.java

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Audio devices are only queried once camera and microphone permissions are already held;
        // without them this step is skipped.
        if (FemaleCallActivity.hasPermissions(this, *Define.VIDEO_CALL_PERMISSION)) {
            audioInterface.getDevices()
        }
        setContentView(R.layout.activity_twilio)
        setContentView(R.layout.activity_twilio)
        // The returned type is NONE only when neither the voice handler nor the video handler
        // recognised the intent's action; only then is the bundle extra consulted.
        var type = handleIntent(intent)
        if (type == Constants.TypeIntentApp.NONE){
        
            val bundleExtra: Bundle? = intent.getBundleExtra("data_twilio")
            val dataTwilio = bundleExtra?.getParcelable<DataTwilioCall>("data_twilio_parcel")
            val typeDb = dataTwilio?.callingKind
            // A null bundle or parcel gives a null callType, so the empty else branch applies and
            // no call screen is opened from here.
            when (dataTwilio?.callType) {
                ConstantTwilio.CallType.OUTGOING -> {
                    if (typeDb == ConstantTwilio.CallKind.VIDEO.valueKind) {
                        // The outgoing call is started on the sync layer and isOpeningCalling is
                        // raised before the fragment is shown. The video and voice branches differ
                        // only in the CallKind and in which singleton's flag they set.
                        syncTwilio.outGoing(
                            dataTwilio.twilioAccesstoken,
                            dataTwilio.documentName,
                            dataTwilio.token,
                            ConstantTwilio.CallKind.VIDEO
                        )
                        dataIncomingVideo.isOpeningCalling = true
                        openVideoScreen(dataTwilio)
                    } else {
                        syncTwilio.outGoing(
                            dataTwilio.twilioAccesstoken,
                            dataTwilio.documentName,
                            dataTwilio.token,
                            ConstantTwilio.CallKind.VOICE
                        )
                        dataNoticeVoiceTwilio.isOpeningCalling = true
                        openVoiceScreen(dataTwilio)
                    }
                }
                // Only incoming video is handled from the bundle; an incoming voice call reaching
                // this branch opens nothing.
                ConstantTwilio.CallType.INCOMING -> {
                    if (typeDb == ConstantTwilio.CallKind.VIDEO.valueKind) {
                        val intentType = dataTwilio.intentType
                        // The last argument is true only when the parcel's intentType is exactly
                        // "ENTER_ROOM"; any other value, including null, passes false.
                        syncTwilio.init(
                            dataTwilio.twilioAccesstoken,
                            dataTwilio.documentName,
                            dataTwilio.documentSid,
                            dataTwilio.token,
                            false,
                            ConstantTwilio.CallKind.VIDEO,
                            intentType == "ENTER_ROOM")
                        dataIncomingVideo.isOpeningCalling = true
                        openVideoScreen(dataTwilio)
                    }
                }
                else -> {}
            }
        }
        // The observer is registered after intent handling. A voice accept handled above has
        // already set dataIntentVoiceCall.value, so that value reaches the observer when it
        // attaches rather than being seen at the moment it was set.
        bindingData()
    }
    
    /**
     * Applies to a new intent delivered while this activity already exists. Only the action-based
     * routing runs here; the returned type is ignored and the bundle fallback from onCreate is not
     * repeated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
    
    private fun handleIntent(intent: Intent?): Constants.TypeIntentApp {
        // Two notifications with fixed ids are cancelled on every routing attempt, whether or not
        // the action is recognised.
        notificationManager.cancel(1345249)
        notificationManager.cancel(1345250)
        // Order matters because each handler returns false for actions it does not know. For
        // example, "FATEY_ACTION_ACCEPT_VIDEO" falls through the voice handler's else branch to
        // the video handler, which accepts it and yields VIDEO.
        return when {
            handleIncomingVoiceCallIntent(intent) -> Constants.TypeIntentApp.VOICE
            handleVideoCallIntent(intent) -> Constants.TypeIntentApp.VIDEO
            else -> Constants.TypeIntentApp.NONE
        }
    }
    
    private fun handleIncomingVoiceCallIntent(intent: Intent?): Boolean {
        if (intent != null && intent.action != null) {
            val action = intent.action
            var data: CallInvite? = null
            try {
                // A CallInvite cached in the voice singleton takes priority over the intent extra.
                // Any exception while reading is swallowed and leaves data null.
                data = if (dataNoticeVoiceTwilio.callInvite != null) {
                    dataNoticeVoiceTwilio.callInvite
                } else {
                    intent.getParcelableExtra("INCOMING_DATA_TWILIO")
                }
            } catch (ex: java.lang.Exception) {
            }
            when (action) {
                "FATEY_ACTION_INCOMING_CALL_VOICE" -> {
                    // An incoming-voice action without an invite returns false and leaves the
                    // action set. The video handler then rejects it as well, so onCreate falls
                    // back to the bundle.
                    if (data != null) {
                        showIncomingScreen(ConstantTwilio.CallKind.VOICE, data)
                    } else {
                        return false
                    }
                }
                "FATEY_ACTION_ACCEPT_VOICE" -> {
                    // The invite is passed through even when null; acceptVoiceCall does not check
                    // it.
                    acceptVoiceCall(data)
                }
                "FATEY_ACTION_CANCEL_CALL_VOICE" -> {
                    // Cancelling only records the action name in the view model, for whatever
                    // observes lastActionWhenAppInvisible.
                    viewModel.lastActionWhenAppInvisible.value = "FATEY_ACTION_CANCEL_CALL_VOICE"
                }
                else -> {
                    return false
                }
            }
            // Once an action is handled it is replaced with an empty string, so running the same
            // intent through either handler again hits the else branch and returns false instead
            // of repeating the action.
            intent.action = ""
            return true
        }
        return false
    }
    
    private fun handleVideoCallIntent(intent: Intent?): Boolean {
        if (intent != null && intent.action != null) {
            val action = intent.action
            Timber.tag("TwilioActivity").d("Action intent $action")
            when (action) {
                "FATEY_ACTION_INCOMING_CALL_VIDEO" -> {
                    // No call data is attached for video; the incoming screen only receives the
                    // kind, and video details stay in the DataNoticeVideoTwilio singleton.
                    showIncomingScreen(ConstantTwilio.CallKind.VIDEO)
                }
                "FATEY_ACTION_ACCEPT_VIDEO" -> {
                    acceptVideoCall(dataIncomingVideo)
                }
                else -> {
                    return false
                }
            }
            intent.action = ""
            return true
        }
        return false
    }
    
    private fun acceptVoiceCall(dataIncomingVoice: CallInvite?) {
        // With permissions held, the call is handed to the dataIntentVoiceCall observer. Otherwise
        // the invite is kept in the view model so request code 8 can rebuild the same
        // DataVoiceCall after the dialog.
        if (DeviceUtil.checkArrayPermission(this, Define.VOICE_CALL_PERMISSION)) {
            val userId = Prefs.getInstance(this).userId
            viewModel.dataIntentVoiceCall.value =
                DataVoiceCall(
                    null,
                    dataNoticeVoiceTwilio.webToken,
                    ConstantTwilio.CallType.INCOMING,
                    null,
                    "",
                    userId.toString(),
                    dataIncomingVoice,
                    null
                )
        } else {
            viewModel.dataIncomingVoice = dataIncomingVoice
            ActivityCompat.requestPermissions(
                this,
                Define.VOICE_CALL_PERMISSION, 8
            )
        }
    }
    
    /**
     * Both branches re-check permissions through DeviceUtil instead of reading grantResults.
     * Request codes other than 8 and 9 are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            8 -> {
                if (DeviceUtil.checkArrayPermission(this, Define.VOICE_CALL_PERMISSION)) {
                    val userId = Prefs.getInstance(this).userId
                    val callerSid = viewModel.dataIncomingVoice
                    // If no invite was stored, a grant for code 8 does nothing.
                    if (callerSid != null) {
                        viewModel.dataIntentVoiceCall.value =
                            DataVoiceCall(
                                null,
                                dataNoticeVoiceTwilio.webToken,
                                ConstantTwilio.CallType.INCOMING,
                                null,
                                "",
                                userId.toString(),
                                callerSid,
                                null
                            )
                    }
                } else {
                    cancelComingCall("", "TwilioMainActivity.acceptVoiceCall")
                }
            }
            9 -> {
                if (DeviceUtil.checkArrayPermission(this, Define.VIDEO_CALL_PERMISSION)) {
                    val data = viewModel.dataVideoCall
                    if (data != null) {
                        val fragment = VideoCallFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("KEY_PARAMS_VIDEO_CALL", data)
                        fragment.arguments = bundle
                        dataIncomingVideo.isOpeningCalling = true
                        navigator.replace(fragment)
                    }
                } else {
                    // The sync layer is told the call failed only when the stored auid is
                    // non-empty. The cancel path runs in every case.
                    if (!TextUtils.isEmpty(dataIncomingVideo.auid)) {
                        syncTwilio.calFailed()
                    }
                    cancelComingCall(
                        dataIncomingVideo.uid.toString(),
                        "TwilioMainActivity.acceptVideoCall"
                    )
                }
            }
        }
    }
    
    /**
     * The error is reported with the given uid and caller label. MainActivity is started if Prefs
     * reports it is not running, a ShowDialogCamMicDenied event is posted, and this activity
     * finishes.
     */
    private fun cancelComingCall(uid: String, funtion: String) {
        viewModel.postTwilioError(this, "", "0", "Don't have permission", uid, funtion)
        val isRan = Prefs.getInstance(this).isMainActivityRunning
        if (!isRan) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        EventBus.getDefault().post(ShowDialogCamMicDenied())
        finish()
    }
    
    private fun bindingData() {
        // postValue is used because a LiveData value can be posted that way from a thread other
        // than the main one, where the health-check callback may run.
        syncTwilio.handleErrorHealthCheck(object : HealthCheckListener {
            override fun onError(message: String) {
                viewModel.messageError.postValue(message)
            }

        })
        // Null values are ignored. Each non-null DataVoiceCall starts a voice call and replaces
        // the current screen with VoiceCallFragment.
        viewModel.dataIntentVoiceCall.observe(this@TwilioMainActivity) {
            if (it != null) {
                val bundle = Bundle()
                bundle.putParcelable("KEY_PARAMS_VOICE_CALL", it)
                val fragmentFromBackStack = navigator.topFragment
                // An incoming screen on top is popped before the replace.
                if (fragmentFromBackStack is IncomingFragment) {//incoming
                    navigator.pop()
                }
                // Unlike the onCreate outgoing path, null is passed for the third argument here.
                syncTwilio.outGoing(
                    it.twilioCallToken,
                    it.documentName,
                    null,
                    ConstantTwilio.CallKind.VOICE
                )
                dataNoticeVoiceTwilio.isOpeningCalling = true
                val fragment = VoiceCallFragment()
                fragment.arguments = bundle
                navigator.replace(fragment)
                Timber.tag("TwilioActivity").d("viewModel.dataIntentVoiceCall")
            }
        }
    }
    
    /**
     * For VOICE the invite is required; without one, the method returns before any fragment is
     * created. For VIDEO only the kind is put in the bundle.
     */
    private fun showIncomingScreen(
        callKind: ConstantTwilio.CallKind,
        dataIncomingVoice: CallInvite? = null
    ) {
        val bundle = Bundle()
        bundle.putSerializable("INCOMING_CALL_TYPE", callKind)
        when (callKind) {
            ConstantTwilio.CallKind.VIDEO -> {
                Timber.tag("TwilioActivity").d("IncomingVideo")

            }

            ConstantTwilio.CallKind.VOICE -> {
                if (dataIncomingVoice != null) {
                    bundle.putParcelable("INCOMING_DATA_TWILIO", dataIncomingVoice)
                } else {
                    return
                }
            }
            else -> {}
        }
        val fragment = IncomingFragment()
        fragment.arguments = bundle
        navigator.replace(fragment)
    }
    
    
    /**
     * The DataVideoCall is built from the incoming-video singleton's fields before the permission
     * check, so the same object is either shown now or stored for request code 9.
     */
    private fun acceptVideoCall(twilio: DataNoticeVideoTwilio) {
        val dataVideoCall = DataVideoCall(
            twilio.accessToken,
            twilio.webToken,
            ConstantTwilio.CallType.INCOMING,
            twilio.handle,
            twilio.auid,
            twilio.uid,
            twilio.documentName
        )
        
        // When the permissions are missing, the singleton's isOpeningCalling is left unchanged
        // until the code 9 result arrives.
        if (DeviceUtil.checkArrayPermission(applicationContext, Define.VIDEO_CALL_PERMISSION)) {
            val fragment = VideoCallFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_PARAMS_VIDEO_CALL", dataVideoCall)
            fragment.arguments = bundle
            twilio.isOpeningCalling = true
            navigator.replace(fragment)
        } else {
            viewModel.dataVideoCall = dataVideoCall
            ActivityCompat.requestPermissions(
                this,
                Define.VIDEO_CALL_PERMISSION, 9
            )
        }
    }
    
    /**
     * The parcel's uid goes into the fifth constructor slot and the local user id into the sixth.
     * callType is force-unwrapped, so the argument must be non-null; both callers reach this only
     * after matching a non-null callType.
     */
    private fun openVideoScreen(dataTwilioCall: DataTwilioCall?) {
        val fragment = VideoCallFragment()
        val userId = Prefs.getInstance(this).userId
        val bundle = Bundle()
        bundle.putParcelable(
            "KEY_PARAMS_VIDEO_CALL", DataVideoCall(
                dataTwilioCall?.twilioAccesstoken,
                dataTwilioCall?.token,
                dataTwilioCall?.callType!!,
                dataTwilioCall.handleName,
                dataTwilioCall.uid,
                userId.toString(),
                dataTwilioCall.documentName,
            ))
        fragment.arguments = bundle
        dataIncomingVideo.isOpeningCalling = true
        navigator.replace(fragment)
    }
    
    /**
     * The constructor order differs from the video case: uid comes before handleName. The cached
     * CallInvite from the voice singleton is included. isOpeningCalling is not set here; the
     * onCreate caller sets it.
     */
    private fun openVoiceScreen(dataTwilioCall: DataTwilioCall?) {
        val fragment = VoiceCallFragment()
        val userId = Prefs.getInstance(this).userId
        val bundle = Bundle()
        bundle.putParcelable(
            "KEY_PARAMS_VOICE_CALL", DataVoiceCall(
                dataTwilioCall?.twilioAccesstoken,
                dataTwilioCall?.token,
                dataTwilioCall?.callType!!,
                dataTwilioCall.uid,
                dataTwilioCall.handleName,
                userId.toString(),
                dataNoticeVoiceTwilio.callInvite,
                dataTwilioCall.documentName
            ))
        fragment.arguments = bundle
        navigator.replace(fragment)
    }
    
    /**
     * Both incoming-call services are stopped, the sync session and audio listener are shut down,
     * and the shared loading dialog is destroyed before the base class is destroyed.
     */
    override fun onDestroy() {
        applicationContext.stopService(Intent(applicationContext, IncomingVideoService::class.java))
        applicationContext.stopService(Intent(applicationContext, IncomingCallService::class.java))
        syncTwilio.onKillSystem()
        audioInterface.stopListener()
        LoadingDialog.getInstance(this)!!.destroyLoadingDialog()
        super.onDestroy()
    }
    
}
