/*
 * Holds the UI state of a video call and runs its point-purchase requests. Tap and seek-bar
 * handlers update LiveData for the camera, the small/large swap, mosaic settings and the tap
 * cycle, and the screen observes these. Purchases follow an order: getPurchaseType sets
 * paymentMethod, callSettingPoint fills listPoint and asks through actionState for the dialog, and
 * callingPurchase sends the chosen amount, updates talkAbleTime and asks for the dialog to be
 * hidden. callSettingPoint and callingPurchase both raise isLoading before their request, and each
 * of their callbacks lowers it again.
 */
package com.renvalin.fateyandroid.twilio.screen.video

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback
import com.renvalin.fateyandroid.data.network.ApiManager
import com.renvalin.fateyandroid.data.network.ApiResponse
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint
import com.renvalin.fateyandroid.twilio.network.response.MinutesCallDataResponse
import com.renvalin.fateyandroid.twilio.network.response.OneClickPaymentDataResponse
import com.renvalin.fateyandroid.twilio.screen.dialog.ItemPointData
import com.renvalin.fateyandroid.twilio.screen.video.base.BaseVideoCallViewModel
import com.renvalin.fateyandroid.twilio.utils.SingleLiveEvent

class VideoCallViewModel : BaseVideoCallViewModel() {
    /**
     * Rebuilt from scratch on each successful callSettingPoint and kept sorted ascending by point.
     */
    var listPoint = ArrayList<ItemPointData>()
    var isFrontCamera = MutableLiveData<Boolean>().apply { value = true }
    var isChangedViewSmallAndLarge = MutableLiveData<Boolean>().apply { value = false }
    var isMosaicMode = MutableLiveData<Boolean>().apply { value = false }
    var isMosaicEnable = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Density and size both start at 30 and are replaced whole by the seek-bar handlers, which
     * check no range.
     */
    var densityMosaic = MutableLiveData<Int>().apply { value = 30 }
    var sizeMosaic = MutableLiveData<Int>().apply { value = 30 }
    var isCloseConfirmMode = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Carries the show and hide commands for the purchase dialog; set only from the
     * callSettingPoint and callingPurchase callbacks.
     */
    val actionState: SingleLiveEvent<ActionVideoScreen> = SingleLiveEvent()
    var isOnResume = MutableLiveData<Boolean>().apply { value = false }

    /**
     * Advanced only by onClickVideoView; it starts at None, and no code here sets it back to None.
     */
    val sateClickVideoView = MutableLiveData<ClickVideoViewState>().apply { value = ClickVideoViewState.None }

    /**
     * Payment method: "d" when the purchase type is one-click, otherwise "w".
     */
    var paymentMethod = MutableLiveData<String>().apply { value = "w" }
    /**
     * Remaining callable seconds, set by getTalkAbleTime and again after a purchase; null until
     * the server answers.
     */
    var talkAbleTime = MutableLiveData<Int>()

    fun setSwitchMosaicEnable(isChecked: Boolean) {
        isMosaicEnable.value = isChecked
    }

     fun onclickSmallView() {
        // The swap is ignored while mosaic mode is on; the !! relies on the flag starting as false
        // and being toggled only here.
        if (isMosaicMode.value == false)
            isChangedViewSmallAndLarge.value = !isChangedViewSmallAndLarge.value!!
    }

     fun onChangeDensityMosaic(value : Int){
        densityMosaic.value = value
    }

     fun onChangeSizeMosaic(value : Int){
            sizeMosaic.value = value
    }

    fun onClickSwitchCamera(){
        // The !! relies on the value starting as true.
        isFrontCamera.value = !isFrontCamera.value!!
    }

     fun onClickMosaicMode() {
        // Setting only on a real change keeps repeated taps from notifying observers again.
        if (isMosaicMode.value == false)
            isMosaicMode.value = true
    }

     fun onClickCloseMosaic() {
        if (isMosaicMode.value == true) {
            isMosaicMode.value = false
        }
    }

    /**
     * In the normal layout the cycle is None, FirstClick, SecondClick, ThirdClick(true), then back
     * to FirstClick. In the swapped layout SecondClick is skipped: None, FirstClick,
     * ThirdClick(false), then FirstClick. A SecondClick left over from before a swap advances to
     * ThirdClick(true), which slides the thumbnail back.
     */
    fun onClickVideoView(){
        // Only an explicit false selects the normal cycle, so a null flag falls through to the
        // swapped branch.
        if (isChangedViewSmallAndLarge.value == false){
            if (sateClickVideoView.value is ClickVideoViewState.None){
                sateClickVideoView.value = ClickVideoViewState.FirstClick
            } else if (sateClickVideoView.value is ClickVideoViewState.FirstClick){
                sateClickVideoView.value = ClickVideoViewState.SecondClick
            } else if (sateClickVideoView.value is ClickVideoViewState.SecondClick){
                sateClickVideoView.value = ClickVideoViewState.ThirdClick(true)
            } else if (sateClickVideoView.value is ClickVideoViewState.ThirdClick){
                sateClickVideoView.value = ClickVideoViewState.FirstClick
            }

        } else {
            if (sateClickVideoView.value is ClickVideoViewState.None){
                sateClickVideoView.value = ClickVideoViewState.FirstClick
            } else if (sateClickVideoView.value is ClickVideoViewState.FirstClick){
                sateClickVideoView.value = ClickVideoViewState.ThirdClick(false)
            } else if (sateClickVideoView.value is ClickVideoViewState.SecondClick){
                sateClickVideoView.value = ClickVideoViewState.ThirdClick(true)
            } else if (sateClickVideoView.value is ClickVideoViewState.ThirdClick){
                sateClickVideoView.value = ClickVideoViewState.FirstClick
            }
        }

    }

    fun getPurchaseType(
        context: Context,
        webToken: String
    ) {
        // Every failure path falls back to "w", so a later callSettingPoint or callingPurchase
        // always has a method to send.
        ApiManager.getInstance(context)
            .getPurchaseType(
                webToken,
                object : ApiHasTokenResponseCallback<ApiResponse<OneClickPaymentDataResponse>>() {
                    override fun onErrorFromServer(requestCode: Int, message: String) {
                        // A failed request selects "w".
                        paymentMethod.value = "w"
                    }

                    override fun onError(t: Throwable?) {
                        // The message is posted and "w" is selected.
                        messageError.postValue(context.getString(R.string.not_connected_internet))
                        paymentMethod.value = "w"
                    }

                    override fun onAccessTokenInvalid() {
                        paymentMethod.value = "w"
                    }

                    override fun onSuccess(response: ApiResponse<OneClickPaymentDataResponse>?) {
                        val isOneClick = response?.data?.isOneClick
                        // Only isOneClick exactly 1 selects "d"; a null response, null data, 0 or
                        // any other number keeps "w".
                        if (isOneClick != 1) {
                            paymentMethod.value = "w"
                        } else {
                            paymentMethod.value = "d"
                        }
                    }
                })
    }

    fun callSettingPoint(
        context: Context,
        token: String,
        os: Int,
        callingKind: Int
    ) {
        // Loading is raised before the request and lowered in every callback below, failures
        // included.
        isLoading().value = true
        // Sends whichever method getPurchaseType last set, or the default "w" if it has not
        // answered yet.
        ApiManager.getInstance(context).getCallSettingsPoint(
            token,
            os, callingKind,
            paymentMethod.value,
            object : ApiHasTokenResponseCallback<ApiResponse<CallSettingsPoint>>() {
                override fun onErrorFromServer(requestCode: Int, message: String) {
                    isLoading().value = false
                }

                override fun onError(t: Throwable?) {
                    isLoading().value = false
                    messageError.postValue(context.getString(R.string.not_connected_internet))
                }

                override fun onAccessTokenInvalid() {
                    isLoading().value = false
                }

                override fun onSuccess(response: ApiResponse<CallSettingsPoint>?) {
                    // A null response leaves listPoint as it was, yet the dialog is still
                    // requested below.
                    response?.let {
                        handleListPointResponse(it)
                    }
                    isLoading().value = false
                    // Only success asks for the dialog; every failure path just clears loading.
                    actionState.value = ActionVideoScreen.ShowBuyPointDialog()
                }
            })
    }

    fun getTalkAbleTime(context: Context, token: String, callingKind: Int) {
        // Server errors and an invalid token are ignored and leave talkAbleTime unchanged; only a
        // connection failure posts a message.
        ApiManager.getInstance(context).getTalkableTime(token, callingKind, object : ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>>(){
            override fun onErrorFromServer(requestCode: Int, message: String) {
            }

            override fun onError(t: Throwable?) {
                messageError.postValue(context.getString(R.string.not_connected_internet))

            }

            override fun onAccessTokenInvalid() {

            }

            override fun onSuccess(response: ApiResponse<MinutesCallDataResponse>?) {
                // A missing response or missing data posts null, which replaces any earlier
                // remaining time.
                talkAbleTime.postValue(response?.data?.callableSeconds)
            }

        })
    }
    /**
     * Every outcome hides the dialog and clears loading. A server error shows the server's own
     * message, while a connection failure shows the no-connection text.
     */
    fun callingPurchase(context: Context, token: String, os: Int, callingKind: Int, buyMoney: Int) {
        isLoading().value = true
        ApiManager.getInstance(context).buyPointInCall(
            token,
            os,
            callingKind,
            paymentMethod.value,
            buyMoney,
            object :
                ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>>() {
                override fun onSuccess(response: ApiResponse<MinutesCallDataResponse>?) {
                    // After a purchase the new time comes from seconds, not callableSeconds as in
                    // getTalkAbleTime.
                    talkAbleTime.postValue(response?.data?.seconds)
                    actionState.value = ActionVideoScreen.HiddenBuyPointDialog()
                    isLoading().value = false
                }

                override fun onAccessTokenInvalid() {
                    isLoading().value = false
                    actionState.value = ActionVideoScreen.HiddenBuyPointDialog()

                }

                override fun onError(t: Throwable?) {
                    isLoading().value = false
                    actionState.value = ActionVideoScreen.HiddenBuyPointDialog()
                    messageError.postValue(context.getString(R.string.not_connected_internet))

                }

                override fun onErrorFromServer(requestCode: Int, message: String) {
                    isLoading().value = false
                    actionState.value = ActionVideoScreen.HiddenBuyPointDialog()
                    messageError.postValue(message)

                }
            })
    }

    /**
     * Rebuilds listPoint from the values of the amount entries, in their iteration order, then
     * sorts ascending by point; for example, points 500, 100 and 300 end as 100, 300, 500. A null
     * amount leaves the list empty.
     */
    private fun handleListPointResponse(it: ApiResponse<CallSettingsPoint>) {
        listPoint.clear()
        it.data.amount?.onEach {
            val itemPointData =
                ItemPointData(
                    it.value.totalpoint,
                    it.value.minutes,
                    it.value.payMoney,
                    it.value.withoutTaxMoney
                )
            listPoint.add(itemPointData)
        }
        // A list of zero or one item is already sorted, so the check only skips the call.
        if (listPoint.size > 1) {
            listPoint.sortBy {
                it.point
            }
        }
    }


}
