/*
 * Base ViewModel that gives subclasses LiveData for a loading flag, error messages and success
 * messages, plus a helper that sends an error record to the server through ApiManager. The
 * callback mostly just logs the outcome. Only a network-level failure reaches observers, as a
 * not-connected string posted to messageError.
 */
package com.renvalin.fateyandroid.twilio.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvalin.fateyandroid.R
import com.renvalin.fateyandroid.data.network.ApiManager
import com.renvalin.fateyandroid.data.network.ApiMetaResponse
import com.renvalin.fateyandroid.data.network.ApiResponseCallback
import timber.log.Timber

open class BaseViewModel : ViewModel() {

    var isLoading = MutableLiveData<Boolean>()
    var messageError = MutableLiveData<Any>()
    var messageSuccess = MutableLiveData<String>()

    fun postTwilioError(context: Context, sid: String , code: String, message: String, uid: String, function: String) {
        ApiManager.getInstance(context).postTwilioError(sid, code, message, uid, function, object : ApiResponseCallback<ApiMetaResponse>{
            override fun onSuccess(obj: ApiMetaResponse) {
                Timber.tag("TwilioError").d("Send error success")
            }

            override fun onError(error: Throwable) {
                Timber.tag("TwilioError").d("Send error failed")
                // postValue may be called from any thread, so this works on whichever thread
                // ApiManager runs the callback.
                messageError.postValue(context.getString(R.string.not_connected_internet))
            }

            // A server-side rejection is only logged, so observers of messageError are not told
            // about it.
            override fun onErrorFromServer(requestCode: Int, msg: String?) {
                Timber.tag("TwilioError").d("Send error failed from server")
            }
        })
    }

}
