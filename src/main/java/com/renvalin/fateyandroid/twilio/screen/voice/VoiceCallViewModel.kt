/*
 * Fetches billing data for the voice call screen through ApiManager and publishes it as LiveData:
 * the payment method, talkable seconds, a sorted point list and dialog actions, plus the base
 * loading and error fields. getPurchaseType sets the payment method that callSettingPoint and
 * callingPurchase send, so before it answers they send the "w" default. callSettingPoint fills
 * listPoint and then emits ShowBuyPointDialog. callingPurchase updates the talkable time and, on
 * every outcome, emits HiddenBuyPointDialog, which the fragment uses to clear loading.
 */
package com.renvalin.fateyandroid.twilio.screen.voice

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback
import com.renvalin.fateyandroid.data.network.ApiManager
import com.renvalin.fateyandroid.data.network.ApiResponse
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint
import com.renvalin.fateyandroid.twilio.base.BaseViewModel
import com.renvalin.fateyandroid.twilio.network.response.MinutesCallDataResponse
import com.renvalin.fateyandroid.twilio.network.response.OneClickPaymentDataResponse
import com.renvalin.fateyandroid.twilio.screen.dialog.ItemPointData
import com.renvalin.fateyandroid.twilio.utils.SingleLiveEvent

class VoiceCallViewModel : BaseViewModel() {

    /**
     * Rebuilt from each point settings reply; the fragment copies the entries out before building
     * its dialog.
     */
    var listPoint: ArrayList<ItemPointData> = ArrayList()
    val actionState = SingleLiveEvent<ActionVoiceScreen>()
    var paymentMethod = MutableLiveData<String>()
    /**
     * Remaining callable seconds, set by server replies and purchases and decremented each second
     * by the fragment.
     */
    var talkAbleTime = MutableLiveData<Int>()

    /**
     * Default used before any server reply: payment method "w". The talkable seconds stay null
     * until the server answers.
     */
    init {
        paymentMethod.value = "w"
    }

    fun getPurchaseType(context: Context, webToken: String) {
        ApiManager.getInstance(context)
            .getPurchaseType(
                webToken,
                object :
                    ApiHasTokenResponseCallback<ApiResponse<OneClickPaymentDataResponse>>() {
                    override fun onSuccess(response: ApiResponse<OneClickPaymentDataResponse>?) {
                        // Exactly 1 selects "d"; any other value, missing data or a null response
                        // selects "w".
                        if (response?.data?.isOneClick != 1) {
                            paymentMethod.value = "w"
                        } else {
                            paymentMethod.value = "d"
                        }
                    }

                    override fun onAccessTokenInvalid() {
                        Log.w("VoiceCallViewModel", "onAccessTokenInvalid")
                    }

                    override fun onError(t: Throwable) {
                        messageError.postValue(context.getString(R.string.not_connected_internet))
                        Log.w("VoiceCallViewModel", "onError", t)
                    }

                    override fun onErrorFromServer(requestCode: Int, message: String?) {
                        Log.w("VoiceCallViewModel", "onErrorFromServer $requestCode $message")
                    }

                })
    }

    fun callSettingPoint(context: Context, token: String, os: Int, callingKind: Int) {
        // Loading is raised here and lowered by each of the four callbacks.
        isLoading.value = true
        ApiManager.getInstance(context)
            .getCallSettingsPoint(
                token,
                os,
                callingKind,
                paymentMethod.value,
                object :
                    ApiHasTokenResponseCallback<ApiResponse<CallSettingsPoint>>() {
                    override fun onSuccess(response: ApiResponse<CallSettingsPoint>?) {
                        // A null response still emits ShowBuyPointDialog, with listPoint left as
                        // the previous reply built it.
                        response?.let {
                            handleListPointResponse(it)
                        }
                        actionState.value = ActionVoiceScreen.ShowBuyPointDialog()
                        isLoading.value = false
                    }

                    override fun onAccessTokenInvalid() {
                        isLoading.value = false
                    }

                    override fun onError(t: Throwable) {
                        isLoading.value = false
                        messageError.postValue(context.getString(R.string.not_connected_internet))
                    }

                    override fun onErrorFromServer(requestCode: Int, message: String?) {
                        isLoading.value = false
                    }

                })
    }

    fun getTalkAbleTime(context: Context, token: String, callingKind: Int) {
        ApiManager.getInstance(context)
            .getTalkableTime(
                token,
                callingKind,
                object :
                    ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>>() {
                    override fun onSuccess(response: ApiResponse<MinutesCallDataResponse>?) {
                        // Posts null when callableSeconds is missing, and the fragment's observer
                        // ignores null.
                        talkAbleTime.postValue(response?.data?.callableSeconds)
                    }

                    override fun onAccessTokenInvalid() {
                    }

                    override fun onError(t: Throwable) {
                        messageError.postValue(context.getString(R.string.not_connected_internet))
                    }

                    override fun onErrorFromServer(requestCode: Int, message: String?) {
                    }

                })
    }

    fun callingPurchase(
        context: Context,
        token: String,
        os: Int,
        callingKind: Int,
        buyMoney: Int
    ) {
        isLoading.value = true
        ApiManager.getInstance(context).buyPointInCall(
            token,
            os,
            callingKind,
            paymentMethod.value,
            buyMoney,
            object : ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>>() {
                override fun onSuccess(response: ApiResponse<MinutesCallDataResponse>?) {
                    // The reply's seconds value replaces the talkable time rather than adding to
                    // it.
                    talkAbleTime.postValue(response?.data?.seconds)
                    actionState.value = ActionVoiceScreen.HiddenBuyPointDialog()
                }

                override fun onAccessTokenInvalid() {
                    actionState.value = ActionVoiceScreen.HiddenBuyPointDialog()
                }

                override fun onError(t: Throwable) {
                    actionState.value = ActionVoiceScreen.HiddenBuyPointDialog()
                    messageError.postValue(context.getString(R.string.not_connected_internet))
                }

                override fun onErrorFromServer(requestCode: Int, message: String?) {
                    actionState.value = ActionVoiceScreen.HiddenBuyPointDialog()
                    // The server's message goes straight to the error observer; a null message
                    // shows nothing, because empty text is skipped.
                    messageError.value = message
                }

            })
    }

    /**
     * Each entry of the amount map becomes one ItemPointData, and the map keys are dropped; a null
     * amount leaves the list empty, so the fragment builds no dialog.
     */
    private fun handleListPointResponse(it: ApiResponse<CallSettingsPoint>) {
        listPoint.clear()
        it.data.amount?.entries?.forEach {

            val data = ItemPointData(
                it.value.totalpoint,
                it.value.minutes,
                it.value.payMoney,
                it.value.withoutTaxMoney

            )
            listPoint.add(data)
        }
        // Sorts ascending by point: entries with 300 and 100 points end up ordered 100, 300.
        if (listPoint.size > 1) {
            listPoint.sortBy { it.point }
        }
    }

}
