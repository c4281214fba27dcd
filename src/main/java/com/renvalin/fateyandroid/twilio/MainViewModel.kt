/*
 * Keeps call state in one view model: a pending Twilio voice invite, voice and video call data,
 * and an action saved while the app is not visible.
 */
package com.renvalin.fateyandroid.twilio

import androidx.lifecycle.MutableLiveData
import com.renvalin.fateyandroid.twilio.base.BaseViewModel
import com.renvalin.fateyandroid.twilio.model.DataVideoCall
import com.renvalin.fateyandroid.twilio.model.DataVoiceCall
import com.renvalin.fateyandroid.twilio.utils.SingleLiveEvent
import com.twilio.voice.CallInvite

class MainViewModel : BaseViewModel() {
    var dataIncomingVoice: CallInvite? = null
    val dataIntentVoiceCall = SingleLiveEvent<DataVoiceCall?>()
    var dataVideoCall: DataVideoCall? = null
    /**
     * LiveData holds the latest value, so an observer that attaches later still receives it.
     */
    val lastActionWhenAppInvisible =
        MutableLiveData<String?>()
}
