package com.renvalin.fateyandroid.twilio.screen.video.base

import androidx.lifecycle.MutableLiveData
import com.renvalin.fateyandroid.twilio.base.BaseViewModel

/**
 * State every video call screen shares: the Twilio access token that starts the room connection,
 * the call phase (1 calling, 2 joined) and whether the local microphone and camera are on.
 */
open class BaseVideoCallViewModel : BaseViewModel() {
    var accessToken = MutableLiveData<String>()
    var stateCalling = MutableLiveData<Int>()
    var isEnableMic = MutableLiveData<Boolean>().apply { value = true }
    var isEnableVideo = MutableLiveData<Boolean>().apply { value = true }

    /**
     * The loading state of BaseViewModel, as the video screens read it.
     */
    @JvmName("loadingState")
    fun isLoading(): MutableLiveData<Boolean> = super.isLoading

    fun onClickSwitchMic() {
        isEnableMic.value = !(isEnableMic.value ?: true)
    }

    fun onClickSwitchVideo() {
        isEnableVideo.value = !(isEnableVideo.value ?: true)
    }
}
