/*
 * Runs one Twilio voice call screen, either placing an outgoing call or accepting an incoming
 * invite taken from the arguments. The Call.Listener drives the screen: onConnected cancels the
 * two-minute no-answer timer and starts a per-second Handler tick that updates the duration and
 * counts down talkable seconds. Hang-up, failure and timeout paths report the outcome through
 * SyncTwilio, release the call and finish the activity. VoiceCallViewModel supplies the payment
 * method, talkable time, point options and errors as LiveData observed here. isConnected,
 * isManualDisconnect and secondCount are shared across the listener, buttons and lifecycle to
 * choose success versus disconnect and to skip a second report on destroy.
 */
package com.renvalin.fateyandroid.twilio.screen.voice

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.audioSwitch.AudioInterface
import com.renvalin.fateyandroid.audioSwitch.AudioUtils
import com.renvalin.fateyandroid.custom.model.PurchaseModel
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint
import com.renvalin.fateyandroid.data.prefs.DataNotice
import com.renvalin.fateyandroid.iab.IabManager
import com.renvalin.fateyandroid.iab.IabManagerCallBack
import com.renvalin.fateyandroid.twilio.audio.CallSoundManagerImpl
import com.renvalin.fateyandroid.twilio.base.BaseFragment
import com.renvalin.fateyandroid.twilio.base.dialog.BaseDialog
import com.renvalin.fateyandroid.twilio.model.DataVoiceCall
import com.renvalin.fateyandroid.twilio.screen.dialog.ItemPointData
import com.renvalin.fateyandroid.twilio.screen.dialog.OnDialogListener
import com.renvalin.fateyandroid.twilio.screen.dialog.PointDialog
import com.renvalin.fateyandroid.twilio.sync.SyncTwilio
import com.renvalin.fateyandroid.twilio.sync.SyncTwilioImpl
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio.CallType
import com.renvalin.fateyandroid.twilio.utils.loadImage
import com.renvalin.fateyandroid.utils.Utils
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice

import java.net.URLDecoder
import java.util.HashMap

import timber.log.Timber

/**
 * Bundle key for the DataVoiceCall argument; onCreate reads it with the same literal string, so
 * both must change together.
 */
const val KEY_PARAMS_VOICE_CALL = "KEY_PARAMS_VOICE_CALL"
/**
 * Custom invite parameter holding the caller's display name; onViewCreated looks it up by the same
 * literal "NickName".
 */
const val CUSTOM_PARAM_HANDLE_NAME = "NickName"

class VoiceCallFragment : BaseFragment<VoiceCallViewModel>(),
  DialogBuyPoint.DialogCallback {

  /**
   * Needs an attached activity on first use in onCreate, because a null service result would make
   * the cast throw.
   */
  val audioManager by lazy {
    activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  }

  private val syncTwilio: SyncTwilio by lazy {
    SyncTwilioImpl.getInstance()
  }

  val mCallSoundManager: CallSoundManagerImpl by lazy {
    CallSoundManagerImpl.getInstance()
  }

  private val audioInterface: AudioInterface by lazy {
    AudioUtils.getInstance()
  }

  /**
   * Set only in onConnected; until then every error post is skipped, since each one runs through
   * callSid?.let.
   */
  private var callSid: String? = null
  /**
   * Holds the Twilio call from accept or connect, replaced by the connected call in onConnected
   * and cleared by disconnect, so hang-up runs at most once per call.
   */
  private var activeCall: Call? = null
  var isMicMute = false
  /**
   * True only between onConnected and onDisconnected; it decides whether the end button asks for
   * confirmation and whether an end can count as success.
   */
  var isConnected = false
  /**
   * Set by back press, the end buttons, the sync end signal and onDisconnected; once true,
   * onDisconnected never reports success and onDestroyView skips handleEndCall.
   */
  var isManualDisconnect = false
  /**
   * Mirrors the view model's payment method: "d" routes the point button to the server point list,
   * and any other value routes it to the in-app purchase dialog.
   */
  private var payWay = "w"
  private var iabManager: IabManager? = null
  private var dialogBuyPoint: DialogBuyPoint? = null
  var pointDialog: PointDialog? = null
  var isSpeakerOn = false

  var dataVoiceCall: DataVoiceCall? = null
  /**
   * Guards the tick loop so only one delayed tick is pending; a second post would count two
   * seconds per real second.
   */
  private var timerIsRunning = false
  /**
   * Total connected seconds, the single source for the h/m/s fields and for the duration reported
   * on success.
   */
  private var secondCount = 0
  private var seconds = 0
  private var minutes = 0
  private var hours = 0
  var listPoint = ArrayList<ItemPointData>()
  private var dataNotice: DataNotice = DataNotice.getInstance()

  /**
   * Uses the looper of the creating thread; each tick message 10000 reposts itself one second
   * later, forming the loop that startUpdateDuration starts and stopUpdateDuration breaks.
   */
  private val mHandler: Handler = object : Handler() {
    override fun handleMessage(m: Message) {
      if (m.what == 10000) {
        secondCount += 1
        // Update elapsed second
        seconds = secondCount % 60
        // Minutes and hours are recomputed only from 60 seconds on. Example: a secondCount of 3725
        // gives seconds 5 and minutes 62, which then becomes hours 1 and minutes 2.
        if (secondCount >= 60) {
          // Update elapsed minute
          minutes = secondCount / 60
          if (minutes >= 60) {
            // Update elapsed hour
            hours = minutes / 60
            minutes %= 60
          }
        }
        // Copies the running count into the shared DataNotice instance.
        dataNotice.seconds = secondCount
        // Update display
        updateDuration()

        // Each elapsed second also removes one second from the talkable time shown in the counter
        // bubble.
        onTikTok()

        sendEmptyMessageDelayed(
          10000,
          1000L
        )
      }
    }
  }

  /**
   * No-answer timeout of 2 * 60 * 1000 = 120000 ms, started in onViewCreated; the interval equals
   * the total, so onFinish carries the work. onConnected cancels and nulls it.
   */
  private var countDownTimer: CountDownTimer? = object : CountDownTimer(2 * 60 * 1000L, 2 * 60 * 1000L) {
    override fun onTick(millisUntilFinished: Long) {

    }
    override fun onFinish() {
      // A call that connected in time is left alone.
      if (isConnected) {
        return
      }
      // Reports both a disconnect and a failure to the sync layer, hangs up, and closes the
      // activity only if this fragment is still on top.
      val isOutGoing = dataVoiceCall?.callType == CallType.OUTGOING
      syncTwilio.disconnect(isOutGoing, true)
      syncTwilio.calFailed()
      disconnect()
      if (navigator.getTopFragment() is VoiceCallFragment) {
        activity?.finish()
      }
      mCallSoundManager.stopSound()
    }
  }

  override val layoutId: Int get() {
    return R.layout.fragment_voice_call
  }

  override fun viewModelClass(): Class<VoiceCallViewModel> {
    return VoiceCallViewModel::class.java
  }

  /**
   * A null value stays null through the safe call, so ticks that arrive before the server reply
   * leave the talkable time unset.
   */
  private fun onTikTok() {
    viewModel.talkAbleTime.value = viewModel.talkAbleTime.value?.minus(1)
  }

  /**
   * Update elapsed duration
   */
  private fun updateDuration() {
    // The view is looked up on every tick; after onDestroyView it is null and the update is
    // skipped.
    val duration : TextView? = view?.findViewById(R.id.chronometer)

    val timeDisplay = Utils.formatDuration(seconds, minutes, hours)

    duration?.text = timeDisplay
  }

  /**
   * Try to start / resume Chronometer ticking
   */
  private fun startUpdateDuration() {
    if (!timerIsRunning) {
      mHandler.sendEmptyMessageDelayed(10000, 1000L)
      timerIsRunning = true
    }
  }

  private fun stopUpdateDuration() {
    if (timerIsRunning) {
      // Dropping the pending tick stops the loop at once, without one more second being counted.
      mHandler.removeMessages(10000)
      timerIsRunning = false
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Setup sound
    audioManager.mode = AudioManager.MODE_IN_CALL
    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 80, 4)
    audioManager.isSpeakerphoneOn = false
    audioManager.isMicrophoneMute = false
    // IabManager casts the activity, so the fragment must already be attached here.
    initIAB()
    // Read before onViewCreated, which depends on it for the call type, names and tokens.
    dataVoiceCall = arguments?.getParcelable("KEY_PARAMS_VOICE_CALL")
    turnScreenOn()
  }


  /**
   * Treats back as a user hang-up: it marks the end as manual, reports it and closes, then logs a
   * tap event if a call sid exists.
   */
  fun onBackPress() {
    isManualDisconnect = true
    handleEndCall()
    callSid?.let {
      postTwilioError(it, "0", "Tab button back",  "VoiceCallFragment TapBack")
    }
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    resetUI()

    audioInterface.activeSession()

    // Acts on the sync layer's end signal only while this fragment is on top. It cancels the
    // timeout and ends the call without handleEndCall, and isManualDisconnect keeps onDestroyView
    // from calling it later.
    syncTwilio.handleDataSync {
      if (navigator.getTopFragment() is VoiceCallFragment) {
        countDownTimer?.cancel()
        isManualDisconnect = true
        disconnect()
        mCallSoundManager.stopSound()
        activity?.finish()
      }
    }

    with(requireView()) {
      // Outgoing calls show the calling label with ringing text, while incoming calls show only
      // the incoming label.
      if (dataVoiceCall?.callType == CallType.OUTGOING) {
        findViewById<TextView>(R.id.tv_status).setText(R.string.calling)
        findViewById<TextView>(R.id.tvVoiceRinging).visibility = View.VISIBLE
      } else {
        findViewById<TextView>(R.id.tv_status).setText(R.string.incoming_call)
        findViewById<TextView>(R.id.tvVoiceRinging).visibility = View.INVISIBLE
      }

      // DATA
      val nickName = dataVoiceCall?.callInvite?.customParameters?.get("NickName")
      // Incoming calls show the URL-decoded NickName when present, else the invite's from value;
      // outgoing calls show handleName, and any other type shows empty text.
      findViewById<TextView>(R.id.tv_number).text = when (dataVoiceCall?.callType) {
        CallType.INCOMING -> {
          if (!nickName.isNullOrEmpty()) {
            URLDecoder.decode(nickName, "UTF-8")
          } else {
            dataVoiceCall?.callInvite?.from
          }
        }
        CallType.OUTGOING -> {
          dataVoiceCall?.handleName
        }
        else -> ""
      }

      with(findViewById<ImageView?>(R.id.btn_call_end)) {
        this?.setOnClickListener {
          // Before connection one tap ends the call; after connection the tap opens the confirm
          // layout instead.
          if (!isConnected) {
            isManualDisconnect = true
            handleEndCall()
          } else {
            requireView().findViewById<ConstraintLayout>(R.id.endCallLayoutVoice).visibility = View.VISIBLE
          }
        }
      }

      // End call popup
      with(requireView()) {
        // Tapping the background closes the confirm popup without ending the call.
        findViewById<ConstraintLayout>(R.id.layout_voice).setOnClickListener {
          findViewById<ConstraintLayout>(R.id.endCallLayoutVoice).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.btnCallEndConfirmVoice).setOnClickListener {
          // DISCONNECT
          isManualDisconnect = true
          handleEndCall()
          callSid?.let {
            postTwilioError(it, "0", "Tab button end", "VoiceCallFragment TapEnd")
          }
        }
      }

      // Runs only on first creation, so a fragment recreated with saved state neither accepts nor
      // places the call again, nor restarts the timeout.
      if (savedInstanceState == null) {
        startCall()
        countDownTimer?.start()
      }

      // Keep screen on during call
      activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

      // The toggle state lives in the fragment and is pushed to AudioManager, then the icon is
      // swapped to match; the speaker button below works the same way.
      findViewById<ImageView>(R.id.btnSwitchMicVoice).setOnClickListener {
        isMicMute = !isMicMute
        audioManager.isMicrophoneMute = isMicMute
        if(isMicMute) {
          requireView().findViewById<ImageView>(R.id.btnSwitchMicVoice).loadImage(R.drawable.ic_mic_off)
        } else {
          requireView().findViewById<ImageView>(R.id.btnSwitchMicVoice).loadImage(R.drawable.ic_mic_on)
        }
      }
      findViewById<ImageView?>(R.id.btnSwitchSpeaker)?.setOnClickListener {
        isSpeakerOn = !isSpeakerOn
        audioManager.isSpeakerphoneOn = isSpeakerOn
        if(isSpeakerOn) {
          requireView().findViewById<ImageView>(R.id.btnSwitchSpeaker).loadImage(R.drawable.ic_lv1buttonscallspeakeron)
        } else {
          requireView().findViewById<ImageView>(R.id.btnSwitchSpeaker).loadImage(R.drawable.ic_lv1buttonscallspeakeroff)
        }
      }

      findViewById<ImageView?>(R.id.btnPoint)?.setOnClickListener {
        // With "d" the view model fetches point options and answers with ShowBuyPointDialog;
        // otherwise DialogBuyPoint opens, and its getResult starts an in-app purchase.
        if (payWay == "d") {
          this@VoiceCallFragment.context?.let { it1 -> viewModel.callSettingPoint(it1, dataVoiceCall?.webToken.toString(), 2, ConstantTwilio.CallKind.VOICE.valueKind) }
        } else {
          val fragmentResources = this@VoiceCallFragment.resources
          showBuyPointDialog(fragmentResources.getString(R.string.add_point_ask), fragmentResources.getString(R.string.dialog_buy_point_point_up), fragmentResources.getString(R.string.do_not_buy_point_now))
        }
      }

      // Both requests start as soon as the view exists; until the replies arrive, payWay stays "w"
      // and talkAbleTime stays null.
      this@VoiceCallFragment.context?.let { viewModel.getPurchaseType(it, dataVoiceCall?.webToken.toString()) }
      this@VoiceCallFragment.context?.let { viewModel.getTalkAbleTime(it, dataVoiceCall?.webToken.toString(), ConstantTwilio.CallKind.VOICE.valueKind) }

      viewModel.paymentMethod.observe(
        this@VoiceCallFragment,
        {
          payWay = it.toString()
        })

      viewModel.isLoading.observe(this@VoiceCallFragment, {
        if (it) showLoading() else hideLoading()
      })

      viewModel.messageError.observe(this@VoiceCallFragment, {
        // Int values are taken as string resource ids, and a failed lookup gives empty text;
        // strings pass through, and anything else becomes empty.
        val errorMsg = when (it) {
          is Int -> try {
            getString(it)
          } catch (e: Exception) {
            ""
          }
          is String -> it
          else -> ""
        }.toString()
        if (!TextUtils.isEmpty(errorMsg)) {
          showAlertDialog(errorMsg)
          // Empty text is skipped by the check above, so resetting here fires the observer
          // harmlessly and keeps the old error from showing again.
          viewModel.messageError.value = ""
        }
      })

      viewModel.actionState.observe(this@VoiceCallFragment, Observer {
        when (it) {
          is ActionVoiceScreen.ShowBuyPointDialog -> {
            // The point button stays disabled while the dialog is up; onClosePopup re-enables it.
            requireView().findViewById<ImageView>(R.id.btnPoint).isClickable = false
            // Add option to listPoint
            if(viewModel.listPoint.size > 0) {
              for (i in viewModel.listPoint) {
                listPoint.add(i)
              }
              pointDialog = PointDialog.newInstance(ConstantTwilio.CallKind.VOICE.valueKind, listPoint)
              pointDialog?.setOnDialogListener(object : OnDialogListener {
                override fun onItemPoint(position: Int) {
                  // The pre-tax amount is sent as the purchase price; only entries that have one
                  // trigger callingPurchase.
                  val price = listPoint[position].withoutTaxMoney
                  if(price != null) {
                    this@VoiceCallFragment.context?.let { viewModel.callingPurchase(it, dataVoiceCall?.webToken.toString(),
                      2, ConstantTwilio.CallKind.VOICE.valueKind, price) }
                  }
                  listPoint.clear()
                  pointDialog?.dismiss()
                  pointDialog = null
                  // Loading stays on until callingPurchase emits HiddenBuyPointDialog.
                  viewModel.isLoading.value = true
                }

                override fun onClosePopup() {
                  requireView().findViewById<ImageView>(R.id.btnPoint).isClickable = true
                  pointDialog?.dismiss()
                  listPoint.clear()
                }
              })
            }
            pointDialog?.show(activity?.fragmentManager, "point")
          }

          is ActionVoiceScreen.HiddenBuyPointDialog -> {
            // Every callingPurchase outcome ends here, and hideLoading then re-enables the buttons
            // through the isLoading observer.
            viewModel.isLoading.value = false
          }
        }
      })

      viewModel.talkAbleTime.observe(this@VoiceCallFragment, Observer { talkAbleTime ->
        if(talkAbleTime != null) {
          // Under 60 seconds the bubble appears, and at 5 or fewer the alert replaces the counter;
          // at 60 or more the bubble is hidden.
          if(talkAbleTime < 60) {
            if(talkAbleTime <= 5){
              requireView().findViewById<TextView>(R.id.timeCounter)?.visibility = View.GONE
              requireView().findViewById<TextView>(R.id.title)?.visibility = View.GONE
              requireView().findViewById<LinearLayout>(R.id.timeAlert)?.visibility = View.VISIBLE
            } else {
              requireView().findViewById<TextView>(R.id.timeCounter)?.visibility = View.VISIBLE
              requireView().findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
              requireView().findViewById<LinearLayout>(R.id.timeAlert)?.visibility = View.GONE
              // [START] Bold the remaining seconds
              val talkTime = talkAbleTime.toString()
              // The span covers only the number. Example: 42 gives "残り: 42秒" with start 4 and end
              // 6, so only "42" is bold.
              val starIndex = "残り: ".length
              val endIndex = "残り: $talkAbleTime".length
              val strB = SpannableStringBuilder("残り: ${talkTime}秒")
              val colorBoldSpan = StyleSpan(Typeface.BOLD)
              strB.setSpan(colorBoldSpan, starIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              requireView().findViewById<TextView>(R.id.timeCounter)?.text = strB
              // [END] Bold the remaining seconds
            }
            requireView().findViewById<View>(R.id.bubbleView)?.visibility = View.VISIBLE
          } else {
            requireView().findViewById<View>(R.id.bubbleView)?.visibility = View.GONE
          }
        }
      })
    }
  }

  /**
   * Reports success with the counted seconds when the call connected and ran at least one second;
   * otherwise it reports a disconnect flagged by call direction. It then stops ticking, hangs up,
   * closes the activity if this fragment is on top and stops sounds.
   */
  private fun handleEndCall() {
    if(isConnected) {
      if (secondCount > 0) {
        syncTwilio.callSuccess(secondCount)
      } else {
        // NOTE: case cancel
        syncTwilio.disconnect(dataVoiceCall?.callType == CallType.OUTGOING)
      }
    } else {
      // NOTE: case cancel
      syncTwilio.disconnect(dataVoiceCall?.callType == CallType.OUTGOING)
    }
    resetUI()
    disconnect()
    if (navigator.getTopFragment() is VoiceCallFragment) {
      activity?.finish()
    }
    mCallSoundManager.stopSound()
  }

  /*
   * Reset UI elements
   */
  private fun resetUI() {
    stopUpdateDuration()
  }

  /**
   * call chat listener
   */
  private var callListener: Call.Listener = callListener()

  /**
   * The same listener is passed to both accept and connect; every terminal callback ends by
   * finishing the activity.
   */
  private fun callListener(): Call.Listener {
    return object : Call.Listener {

      /*
       * Emitted while the callee is being alerted of the call.
       */
      override fun onRinging(call: Call) {
        // Ringing switches the audio device and plays the outgoing ring sound.
        audioInterface.chooseDevice(0, true)
        mCallSoundManager.playOutgoingSound()
      }

      /**
       * Reports failure to sync, resets the audio session and closes the screen; error code 31603
       * also sets the timeout_waiting message.
       */
      override fun onConnectFailure(call: Call, error: CallException) {
        syncTwilio.calFailed()
        audioInterface.resetSession()
        mCallSoundManager.stopSound()
        if (error.errorCode == 31603) {
          viewModel.messageError.value = getString(R.string.timeout_waiting)
        }
        resetUI()
        activity?.finish()
        callSid?.let {
          postTwilioError(it, error.errorCode.toString(), error.explanation, "CallListener.onConnectFailure")
        }
      }

      override fun onConnected(call: Call) {
        // Keeps the sid for error posts and makes this call the active one.
        callSid = call.sid
        Timber.tag("Call").d("onConnected : %s", callSid)
        isConnected = true
        // Cancelling and nulling the timer stops its onFinish from ending a connected call, and
        // the later cancel in onDestroyView becomes a no-op.
        countDownTimer?.cancel()
        countDownTimer = null
        try {
          // Errors from the device switch are swallowed so connection setup continues.
          audioInterface.chooseDevice(2, true)
        } catch (e: Exception) {
        }
        mCallSoundManager.stopSound()
        activeCall = call
        startRecordTime()
        syncTwilio.talking()
        // The point, speaker and mic buttons appear only once the call is connected.
        requireView().findViewById<ImageView>(R.id.btnPoint).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btnSwitchSpeaker).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btnSwitchMicVoice).visibility = View.VISIBLE
      }

      override fun onReconnecting(call: Call, callException: CallException) {
        callSid?.let {
          postTwilioError(it, callException.errorCode.toString(), callException.explanation, "CallListener.onReconnecting")
        }
      }

      override fun onReconnected(call: Call) {
      }

      override fun onDisconnected(call: Call, error: CallException?) {
        val isOutGoing = dataVoiceCall?.callType == CallType.OUTGOING
        // Success is reported only for a connected call with at least one counted second that the
        // user did not end; every other end is reported as a disconnect.
        if (isConnected && secondCount > 0 && !isManualDisconnect) {
          syncTwilio.callSuccess(secondCount)
        } else {
          syncTwilio.disconnect(isOutGoing)
        }
        // Marking the end as manual keeps onDestroyView from running handleEndCall and reporting
        // again.
        isManualDisconnect = true
        isConnected = false
        mCallSoundManager.stopSound()
        audioInterface.resetSession()
        resetUI()
        // With an error, the Twilio error is posted and a message is stored in DataNotice; without
        // one, a zero-code entry is posted.
        if (error != null) {
          Timber.tag("VoiceCallFragment").e(error.explanation)
          callSid?.let {
            postTwilioError(it, error.errorCode.toString(), error.explanation, "CallListener.onDisconnected")
          }
          dataNotice.messageError = getString(R.string.error_by_twilio)
        } else {
          callSid?.let {
            postTwilioError(it, "0", "api disconnect success No error", "CallListener.onDisconnected")
          }
        }
        activity?.finish()
      }
    }
  }

  /**
   * Disconnect from Call
   */
  private fun disconnect() {
    // Clearing after disconnect makes the repeated calls from handleEndCall and onDestroyView
    // no-ops.
    if (activeCall != null) {
      activeCall!!.disconnect()
      activeCall = null
    }
  }

  private fun startCall() {
    when (dataVoiceCall?.callType) {
      CallType.INCOMING -> {
        if (dataVoiceCall?.callInvite != null) {
          // For an incoming call, activeCall is the call returned by accept.
          activeCall = context?.let { dataVoiceCall?.callInvite!!.accept(it, callListener) }
        }
      }
      CallType.OUTGOING -> {
        // Both the target uid and the token must be non-empty; otherwise no call starts, and the
        // two-minute timer later ends the screen.
        if (!TextUtils.isEmpty(dataVoiceCall?.targetUid) &&
          !TextUtils.isEmpty(dataVoiceCall?.twilioCallToken)) {
          val params = HashMap<String, String>()
          // The target uid goes in the "to" parameter, and the Twilio access token builds the
          // connect options.
          params["to"] = dataVoiceCall?.targetUid!!
          val connectOptions = ConnectOptions.Builder(dataVoiceCall?.twilioCallToken!!)
            .params(params)
            .build()
          activeCall = context?.let { Voice.connect(it, connectOptions, callListener) }
        }
      }
      else -> {

      }
    }
  }


  /**
   * Swaps the status and ringing text for the duration display, then starts ticking.
   */
  private fun startRecordTime() {
    view?.findViewById<TextView>(R.id.tv_status)?.visibility = View.INVISIBLE
    view?.findViewById<TextView>(R.id.chronometer)?.visibility = View.VISIBLE
    view?.findViewById<TextView>(R.id.tvVoiceRinging)?.visibility = View.INVISIBLE
    startUpdateDuration()
  }


  /**
   * Stops ticking, hangs up and clears the timeout, then reports the end through handleEndCall
   * unless that was already handled; the second disconnect inside finds no active call.
   */
  override fun onDestroyView() {
    stopUpdateDuration()
    disconnect()
    // Pairs with turnScreenOn from onCreate.
    turnScreenOff()
    countDownTimer?.cancel()
    countDownTimer = null
    if (!isManualDisconnect) {
      handleEndCall()
    }
    super.onDestroyView()
  }

  override fun onDestroy() {
    audioInterface.resetSession()
    mCallSoundManager.stopSound()
    // Returns the audio mode set in onCreate to normal.
    audioManager.mode = AudioManager.MODE_NORMAL
    super.onDestroy()
  }

  /**
   * Handle buy point for Call
   */
  private fun initIAB() {
    // buyComplete refreshes the talkable time from the server, so a completed in-app purchase
    // updates the counter bubble; the other callbacks do nothing.
    iabManager = IabManager(
      activity as Activity,
      false,
      object : IabManagerCallBack {
        override fun showLoadingDialog() {
        }

        override fun hideLoadingDialog() {
        }

        override fun buyComplete(point: Int) {
          dataVoiceCall?.webToken?.let { viewModel.getTalkAbleTime(context!!, it, ConstantTwilio.CallKind.VOICE.valueKind) }
        }

        override fun initIabFailure() {
        }
      }
    )
  }

  /**
   * DialogBuyPoint reports back to this fragment through getResult or onError.
   */
  fun showBuyPointDialog(title: String, introContent: String, cancelText: String) {
    dialogBuyPoint = DialogBuyPoint.newInstance(title, introContent, cancelText, true)
    dialogBuyPoint?.setCallback(this)
    dialogBuyPoint?.show(activity?.fragmentManager, "BUYPOINT")
  }

  override fun getResult(result: PurchaseModel) {
    startQuickBuyPoint(result)
  }

  override fun onError() {
    // Posts a resource id, which the messageError observer resolves through getString.
    viewModel.messageError.postValue(R.string.not_connected_internet)
  }

  fun startQuickBuyPoint(data: PurchaseModel) {
    iabManager?.createNewPurchaseSession(data)
  }

  fun showLoading() {
    requireView().findViewById<RelativeLayout>(R.id.loading_view_voice).visibility = View.VISIBLE
    setClickAbleToView(false)
  }

  fun hideLoading() {
    requireView().findViewById<RelativeLayout>(R.id.loading_view_voice).visibility = View.GONE
    setClickAbleToView(true)
  }

  /**
   * Loading disables all four call buttons, so a tap cannot start a second request or end the call
   * mid-purchase.
   */
  private fun setClickAbleToView(enable: Boolean) {
    requireView().findViewById<ImageView>(R.id.btnPoint).isClickable = enable
    requireView().findViewById<ImageView>(R.id.btnSwitchMicVoice).isClickable = enable
    requireView().findViewById<ImageView>(R.id.btnSwitchSpeaker).isClickable = enable
    requireView().findViewById<ImageView>(R.id.btn_call_end).isClickable = enable
  }

  /************************************************ Post Twilio Error ********************************************* */
  fun postTwilioError(sid: String, code : String, message: String?, function: String) {
    // Sends only when there is a message, the fragment is attached for requireContext, and the
    // caller's own id is known; otherwise nothing is posted.
    if (message != null && isAdded) {
      dataVoiceCall?.myId?.let {
        viewModel.postTwilioError(requireContext(), sid, code, message, it, function)
      }
    }
  }
  /************************************************ Post Twilio Error ********************************************* */

  /*
    Show AlertDialog
    */
  private fun showAlertDialog(message: String) {
    BaseDialog(requireContext())
      .setMessage(message)
      .setOnDismiss(object : BaseDialog.OnDialogListener {
        override fun onDismiss() {
          // Clearing the error on dismiss keeps it from reappearing when the LiveData is observed
          // again.
          viewModel.messageError.value = ""
        }
      })
      .setPositiveButton(R.string.ok, null)
      .show()
  }
}
