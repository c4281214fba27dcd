/*
 * Wraps the Retrofit ApiInterface so that screens start a request with a typed callback instead of
 * handling replies themselves. Each public method builds a Call from apiService, or from
 * fireBaseApiService for the two in-call message endpoints. It then hands that Call to a private
 * dispatcher, which enqueues it and routes the reply to onSuccess, onError or onErrorFromServer by
 * HTTP status and the body's meta code. Meta code 999 triggers a re-login with the credentials
 * saved in Prefs, and 503 opens one maintenance dialog. Returned Calls can be cancelled, and a
 * cancelled Call produces no callback.
 */
package com.renvalin.fateyandroid.data.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.renvalin.fateyandroid.BuildConfig;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.model.BannerModel;
import com.renvalin.fateyandroid.custom.model.BlogsComment;
import com.renvalin.fateyandroid.custom.model.CallLog;
import com.renvalin.fateyandroid.custom.model.CallsDuration;
import com.renvalin.fateyandroid.custom.model.CallsFunction;
import com.renvalin.fateyandroid.custom.model.ProfileSetting;
import com.renvalin.fateyandroid.custom.model.PurchaseListModel;
import com.renvalin.fateyandroid.custom.model.SettingModel;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.network.model.AppConfig;
import com.renvalin.fateyandroid.data.network.model.AuthenticationData;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.CallServiceDataResponse;
import com.renvalin.fateyandroid.data.network.model.CallSettingsPoint;
import com.renvalin.fateyandroid.data.network.model.CallTimeData;
import com.renvalin.fateyandroid.data.network.model.CallingMessageData;
import com.renvalin.fateyandroid.data.network.model.CategoryData;
import com.renvalin.fateyandroid.data.network.model.ChatRoomData;
import com.renvalin.fateyandroid.data.network.model.EventApp;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.data.network.model.MediaResponseData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MovieDetailData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.MyPictureData;
import com.renvalin.fateyandroid.data.network.model.NewMaleMemberAuthenData;
import com.renvalin.fateyandroid.data.network.model.PointBack;
import com.renvalin.fateyandroid.data.network.model.PointData;
import com.renvalin.fateyandroid.data.network.model.PurchaseData;
import com.renvalin.fateyandroid.data.network.model.ReadAttachmentData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ResponseReviewVideoCall;
import com.renvalin.fateyandroid.data.network.model.ReviewVideoCall;
import com.renvalin.fateyandroid.data.network.model.SystemData;
import com.renvalin.fateyandroid.data.network.model.TweetData;
import com.renvalin.fateyandroid.data.network.model.TwilioCallDataResponse;
import com.renvalin.fateyandroid.data.network.model.TwilioToken;
import com.renvalin.fateyandroid.data.network.model.ranking.RankingResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.twilio.model.VideoSettingResponse;
import com.renvalin.fateyandroid.twilio.network.response.EnterRoomResponse;
import com.renvalin.fateyandroid.twilio.network.response.HealthCheckResponse;
import com.renvalin.fateyandroid.twilio.network.response.MinutesCallDataResponse;
import com.renvalin.fateyandroid.twilio.network.response.OneClickPaymentDataResponse;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.JsonUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * There are two kinds of instance. The shared one from getInstance holds only apiService, and the
 * one from init holds only fireBaseApiService. A request method has to be called on the instance
 * that holds its service; otherwise it dereferences a null field and throws NullPointerException
 * before anything is sent.
 */
public class ApiManager {

    /**
     * Used for every Prefs lookup, for starting the login screen and as the host of the
     * maintenance dialog. For sInstance this is the Context of the first getInstance call, kept
     * for as long as the static field holds the instance.
     */
    private final Context context;
    /**
     * Built by the one-argument constructor and never reassigned; it stays null in an instance
     * made by init.
     */
    private ApiInterface apiService;
    /**
     * Created on the first getInstance call and reused after that, so the Context passed to later
     * calls is ignored.
     */
    private static ApiManager sInstance;

    //fireBase condition
    private static ApiManager fireBaseApiManager;
    /**
     * Set only by the two-argument constructor when fireBase is true; read only by
     * sendMessageWhileCalling and deleteMessageWhenEndCall.
     */
    private ApiInterface fireBaseApiService;

    /**
     * The maintenance dialog this instance last built. showMaintenanceDialog checks it so that
     * several 503 replies arriving close together open one dialog, not a stack of them.
     */
    private DialogBuilder.NoticeDialog noticeDialog;

    /**
     * Returns sInstance and creates it only when none exists yet. For example, if the first call
     * comes from an Activity, that Activity becomes the stored context, and a later call from
     * another screen gets the same object with the first Activity still inside it.
     */
    public static ApiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiManager(context);
        }
        return sInstance;
    }

    /**
     * Unlike getInstance, this builds a fresh instance on every call and overwrites
     * fireBaseApiManager with it, so each caller gets an instance bound to the Context it passed
     * in.
     */
    public static ApiManager init(Context context) {
        ApiManager.fireBaseApiManager = new ApiManager(context, true);
        return ApiManager.fireBaseApiManager;
    }

    /**
     * Read by refreshToken and the device-token methods to reach Prefs.
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Builds apiService from ApiClient.getClient; fireBaseApiService stays null on this path.
     */
    public ApiManager(Context context) {
        this.context = context;
        if (apiService == null) {
            apiService = ApiClient.getClient(context).create(ApiInterface.class);
        }
    }

    //fireBase -------------------------------------------
    public ApiManager(Context context, boolean fireBase) {
        // With fireBase false nothing is built, and both service fields stay null.
        this.context = context;
        if (fireBaseApiService == null && fireBase) {
            fireBaseApiService = ApiClient.getFirebaseClient(context).create(ApiInterface.class);
        }
    }

    /**
     * Runs when a dispatcher sees meta code 999. It logs in again through createNewAccessToken
     * with the login id and password stored in Prefs. That method's dispatcher has no 999 branch,
     * so a rejected re-login cannot start another refresh. The request that got 999 is not sent
     * again here; its caller learns about the new token only through the callback.
     */
    private <T extends ResponseData> void refreshToken(final ApiResponseCallback callback) {
        createNewAccessToken(Prefs.getInstance(getContext()).getLoginId(),
                Prefs.getInstance(getContext()).getLoginPass(),
                "m", new ApiResponseCallback<ApiResponse<AuthenticationData>>() {
                    @Override
                    public void onSuccess(ApiResponse<AuthenticationData> response) {
                        // The new uid and token are stored before the callback is told, so
                        // anything that reads Prefs inside the callback already sees the fresh
                        // values.
                        Prefs.getInstance(getContext()).setUserId(response.getData().getUid());
                        Prefs.getInstance(getContext()).setAccessToken(response.getData().getToken());

                        // Token-aware callbacks get onAccessTokenInvalid. Every other callback
                        // receives the successful refresh as onErrorFromServer(999, ""), the same
                        // call a plain 999 failure would produce.
                        if (callback instanceof ApiHasTokenResponseCallback) {
                            ((ApiHasTokenResponseCallback) callback).onAccessTokenInvalid();
                        } else {
                            callback.onErrorFromServer(999, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed re-login first passes the transport error to the original
                        // callback, then sends token-aware callers to the login screen.
                        callback.onError(e);
                        onErrAndGoToLoginActivity(callback);
                    }

                    @Override
                    public void onErrorFromServer(int code, String message) {
                        // code here belongs to the login attempt, not the 999 of the request that
                        // started the refresh.
                        callback.onErrorFromServer(code, message);
                        onErrAndGoToLoginActivity(callback);
                    }
                });
    }

    /**
     * Only token-aware callbacks lead to navigation; plain ApiResponseCallback users get just the
     * error. It opens RegisterActivity's login entry with argument 3 and the From_Withdrawal extra
     * set to true. SINGLE_TOP reuses that activity if it is already on top of the stack.
     */
    public void onErrAndGoToLoginActivity(final ApiResponseCallback callback) {
        if (callback instanceof ApiHasTokenResponseCallback) {
            // go to login screen
            Intent intent = RegisterActivity.newInstance_Login(context, 3);
            intent.putExtra("From_Withdrawal", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Dispatcher for replies that carry one data object. A transport failure goes to onError. A
     * non-2xx status or an empty body goes to onErrorFromServer with the HTTP code. Meta code 0
     * goes to onSuccess, and any other meta code goes to onErrorFromServer with that code and its
     * message. For example, HTTP 200 with meta code 12 gives onErrorFromServer(12, message). Codes
     * 999 and 503 take their own branches.
     */
    private <T extends ResponseData> void callRequest(final Call<ApiResponse<T>> call, final ApiResponseCallback<ApiResponse<T>> callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onFailure(Call<ApiResponse<T>> confirmedCall, Throwable t) {
                // A cancelled Call stops here without logging, so a caller that cancels the
                // returned Call gets no callback at all.
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(final Call<ApiResponse<T>> confirmedCall, Response<ApiResponse<T>> response) {
                RLog.e("onRequest Success! But res error: " + response);
                if (confirmedCall.isCanceled()) {
                    return;
                }
                if (!response.isSuccessful()
                        || response.body() == null) {
                    RLog.d("onRequest Error! Code:" + response.code());
                    // When a body exists, its meta message is passed on; otherwise the message is
                    // an empty string, whereas callMetaRequest passes null in the same case.
                    if (response.body() != null) {
                        callback.onErrorFromServer(response.code(), response.body().getResponseMeta().getErrorMessage());
                    } else {
                        callback.onErrorFromServer(response.code(), "");
                    }
                } else {
                    // The null check on meta comes first, so a body without meta falls through to
                    // the final branch instead of throwing.
                    if (response.body().getResponseMeta() != null && response.body().getResponseMeta().getCode().equals(0)) {
                        RLog.d("onRequest Success!");
                        callback.onSuccess(response.body());
                    } else if (response.body().getResponseMeta() != null) {
                        RLog.e("onRequest Success! But res error: " + response.body().getResponseMeta().getCode());
                        // With 999, refreshToken takes over the callback and decides what it
                        // hears.
                        if (response.body().getResponseMeta().getCode() == 999) {
                            refreshToken(callback);
                        } else if (response.body().getResponseMeta().getCode() == 503) {
                            // On 503 only the maintenance dialog opens. The callback is never
                            // called, so the caller receives neither success nor error for this
                            // request.
                            showMaintenanceDialog(response.body().getResponseMeta().getErrorMessage());
                        } else {
                            callback.onErrorFromServer(response.body().getResponseMeta().getCode(), response.body().getResponseMeta().getErrorMessage());
                        }

                    } else {
                        RLog.e("onRequest Success! But res error: " + response.code());
                        // A 2xx reply whose body lacks meta is reported with the HTTP code and a
                        // null message.
                        callback.onErrorFromServer(response.code(), null);

                    }
                }
            }
        });
    }

    /**
     * Same routing as callRequest for replies that carry only meta. The one difference is that a
     * non-2xx status or an empty body is always reported with a null message, and the body is not
     * read.
     */
    private <T extends ResponseData> void callMetaRequest(final Call<ApiMetaResponse> call, final ApiResponseCallback<ApiMetaResponse> callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<ApiMetaResponse>() {
            @Override
            public void onFailure(Call<ApiMetaResponse> confirmedCall, Throwable t) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(final Call<ApiMetaResponse> confirmedCall, Response<ApiMetaResponse> response) {
                RLog.e("onRequest Success! But res error: " + response);
                if (confirmedCall.isCanceled()) {
                    return;
                }

                if (!response.isSuccessful()
                        || response.body() == null) {
                    RLog.d("onRequest Error! Code:" + response.code());
                    // Only the HTTP code is passed; unlike callRequest, no meta message is looked
                    // up.
                    callback.onErrorFromServer(response.code(), null);
                } else {
                    if (response.body().getResponseMeta() != null && response.body().getResponseMeta().getCode().equals(0)) {
                        RLog.d("onRequest Success!");
                        callback.onSuccess(response.body());
                    } else if (response.body().getResponseMeta() != null) {
                        RLog.e("onRequest Success! But res error: " + response.body().getResponseMeta().getCode());
                        if (response.body().getResponseMeta().getCode() == 999) {
                            // As in callRequest, this is the callback passed in, so what the
                            // caller hears depends on whether it is token-aware.
                            refreshToken(callback);
                        } else if (response.body().getResponseMeta().getCode() == 503) {
                            showMaintenanceDialog(response.body().getResponseMeta().getErrorMessage());
                        } else {
                            callback.onErrorFromServer(response.body().getResponseMeta().getCode(), response.body().getResponseMeta().getErrorMessage());
                        }

                    } else {
                        RLog.e("onRequest Success! But res error: " + response.code());
                        callback.onErrorFromServer(response.code(), null);

                    }
                }
            }
        });
    }

    /**
     * Dispatcher for list replies. Meta codes 0, 999, 503 and others are handled as in
     * callRequest. A non-2xx status, however, goes to onError with a bare Throwable instead of to
     * onErrorFromServer, so the caller loses the HTTP code and cannot tell a server rejection
     * apart from a network failure.
     */
    private <T extends ResponseData> void callRequestArrayResponse(final Call<ApiArrayResponse<T>> call, final ApiResponseCallback<ApiArrayResponse<T>> callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<ApiArrayResponse<T>>() {
            @Override
            public void onFailure(Call<ApiArrayResponse<T>> confirmedCall, Throwable t) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(final Call<ApiArrayResponse<T>> confirmedCall, Response<ApiArrayResponse<T>> response) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getResponseMeta() != null && response.body().getResponseMeta().getCode().equals(0)) {
                        RLog.d("onRequest Success!");
                        callback.onSuccess(response.body());
                    } else if (response.body().getResponseMeta() != null) {
                        RLog.e("onRequest Success! But res error: " + response.body().getResponseMeta().getCode());
                        if (response.body().getResponseMeta().getCode() == 999) {
                            // refreshToken's own success and failure paths send only error-style
                            // callbacks here, never onSuccess with list data.
                            refreshToken(callback);
                        } else if (response.body().getResponseMeta().getCode() == 503) {
                            showMaintenanceDialog(response.body().getResponseMeta().getErrorMessage());
                        } else {
                            callback.onErrorFromServer(response.body().getResponseMeta().getCode(), response.body().getResponseMeta().getErrorMessage());
                        }
                    } else {
                        RLog.e("onRequest Success! But res error: " + response.code());
                        callback.onErrorFromServer(response.code(), null);
                    }
                } else {
                    RLog.d("onRequest Error! Code:" + response.code());
                    // The HTTP code reaches only the log; the new Throwable carries no message.
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Follows callRequestArrayResponse step by step for replies whose data is a map.
     * readSettingRequest and getMission use it with LinkedHashMap, so entries keep the order in
     * which they were read.
     */
    private <T extends AbstractMap> void callRequestMapResponse(final Call<ApiMapResponse<T>> call, final ApiResponseCallback<ApiMapResponse<T>> callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<ApiMapResponse<T>>() {
            @Override
            public void onFailure(Call<ApiMapResponse<T>> confirmedCall, Throwable t) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(final Call<ApiMapResponse<T>> confirmedCall, Response<ApiMapResponse<T>> response) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getResponseMeta() != null && response.body().getResponseMeta().getCode().equals(0)) {
                        RLog.d("onRequest Success!");
                        callback.onSuccess(response.body());
                    } else if (response.body().getResponseMeta() != null) {
                        RLog.e("onRequest Success! But res error: " + response.body().getResponseMeta().getCode());
                        if (response.body().getResponseMeta().getCode() == 999) {
                            refreshToken(callback);
                        } else if (response.body().getResponseMeta().getCode() == 503) {
                            showMaintenanceDialog(response.body().getResponseMeta().getErrorMessage());
                        } else {
                            callback.onErrorFromServer(response.body().getResponseMeta().getCode(), response.body().getResponseMeta().getErrorMessage());
                        }
                    } else {
                        RLog.e("onRequest Success! But res error: " + response.code());
                        callback.onErrorFromServer(response.code(), null);
                    }
                } else {
                    RLog.d("onRequest Error! Code:" + response.code());
                    // As in the list dispatcher, a non-2xx status reaches the caller as an empty
                    // Throwable.
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Its only caller is createNewAccessToken. It has no 999 branch: a 999 from the login endpoint
     * goes straight to onErrorFromServer, which is what keeps refreshToken from calling itself
     * again and again.
     */
    private <T extends ResponseData> void callRequestRefreshToken(final Call<ApiResponse<T>> call, final ApiResponseCallback<ApiResponse<T>> callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onFailure(Call<ApiResponse<T>> confirmedCall, Throwable t) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(final Call<ApiResponse<T>> confirmedCall, Response<ApiResponse<T>> response) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getResponseMeta() != null && response.body().getResponseMeta().getCode().equals(0)) {
                        RLog.d("onRequest Success!");
                        callback.onSuccess(response.body());
                    } else if (response.body().getResponseMeta() != null) {
                        RLog.e("onRequest Success! But res error: " + response.body().getResponseMeta().getCode());
                        // 503 still opens the maintenance dialog and skips the callback. A refresh
                        // attempted during maintenance therefore leaves the request that triggered
                        // it with no reply.
                        if (response.body().getResponseMeta().getCode() == 503) {
                            showMaintenanceDialog(response.body().getResponseMeta().getErrorMessage());
                        } else {
                            callback.onErrorFromServer(response.body().getResponseMeta().getCode(), response.body().getResponseMeta().getErrorMessage());
                        }
                    } else {
                        RLog.e("onRequest Success! But res error: " + response.code());
                        callback.onErrorFromServer(response.code(), null);
                    }
                } else {
                    RLog.d("onRequest Error! Code:" + response.code());
                    // A non-2xx login reply reaches refreshToken's onError, which also opens the
                    // login screen for token-aware callers.
                    callback.onError(new Throwable());
                }
            }
        });
    }

    /**
     * For endpoints read as raw JSON. The body is written back to a JSON string with Gson and
     * parsed into a JSONObject, and the result code is read from meta.code. A missing meta or code
     * reads as -1 and is reported through onError(-1, message). Codes 999 and 503 get no special
     * handling here. When the body cannot be turned into a JSONObject, onError gets the HTTP
     * status code with a null message.
     */
    private void callJsonRequest(final Call<Object> call, final JsonResponseCallback callback) {
        RLog.d("URL Request: " + call.request().url());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> confirmedCall, Throwable t) {
                if (confirmedCall.isCanceled()) {
                    return;
                }
                //noinspection ConstantConditions
                t.printStackTrace();
                RLog.d("onRequest Error! Msg: " + t.getMessage());
                callback.onError(t);
            }

            @Override
            public void onResponse(Call<Object> confirmedCall, Response<Object> response) {
                if (confirmedCall.isCanceled()) {
                    return;
                }

                RLog.d("onRequest response : " + response.body());

                // The body arrives typed only as Object, so Gson writes it back to JSON text and
                // JsonUtil parses that text into an org.json JSONObject the callback can walk.
                JSONObject jSonRes = JsonUtil.createJSONObject(new Gson().toJson(response.body()));
                if (jSonRes == null) {
                    callback.onError(response.code(), null);
                    return;
                }
                JSONObject jSonMeta = JsonUtil.getJSONObject(jSonRes, "meta");
                if (JsonUtil.getInt(jSonMeta, "code", -1) == 0) {
                    RLog.d("onRequest Success!");
                    // The whole object, meta included, is handed over; callers pick out the data
                    // part themselves.
                    callback.onSuccess(jSonRes);
                } else {
                    RLog.e("onRequest Success! But res error: " + JsonUtil.getInt(jSonMeta, "code", -1));
                    callback.onError(JsonUtil.getInt(jSonMeta, "code", -1), JsonUtil.getString(jSonMeta, "message", null));
                }
            }
        });
    }


    /**
     * Opens a notice with the server's message that cannot be cancelled. If a dialog from this
     * instance is still showing, the method returns at once, so a burst of 503 replies yields one
     * dialog. When the context is not an AppCompatActivity, the dialog is still built and stored
     * but never attached, and nothing appears on screen.
     */
    private void showMaintenanceDialog(String content) {

        if (noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }
        noticeDialog = DialogBuilder.buildNoticeDialog(content,
                new DialogBuilder.OnClickListener() {
                    @Override
                    public void onOkClick(Object info) {
                        if (noticeDialog != null) {
                            // OK is the only way to close the dialog, because it is made
                            // non-cancellable below.
                            noticeDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
        // With cancelable false, the back button and taps outside cannot close it.
        noticeDialog.setCancelable(false);
        // getInstance keeps the first Context it was given, so for the shared instance the dialog
        // can appear only if that first Context was an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            showNoticeDialog(((AppCompatActivity) context).getSupportFragmentManager(),
                    noticeDialog.getTag());
        }
    }

    /**
     * Adds the dialog fragment through a transaction with commitAllowingStateLoss, so it can still
     * be attached after the activity has saved its state, where commit() would throw. Any
     * IllegalStateException from the transaction is logged, so the network callback that got here
     * does not crash.
     */
    private void showNoticeDialog(FragmentManager fm, String fragmentTag) {
        try {
            FragmentTransaction ft2 = fm.beginTransaction();
            ft2.add(noticeDialog, fragmentTag);
            ft2.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            RLog.d("Exception", e);
        }
    }

    /**
     * The returned Call lets the caller cancel the check; after cancelling, no callback fires.
     */
    public Call getAppVersion(String token, ApiResponseCallback<ApiResponse<AppConfig>> callback) {
        // The first two arguments are fixed values, and only token comes from the
        // caller.
        Call<ApiResponse<AppConfig>> call = apiService.getAppVersion(BuildConfig.VERSION_NAME, 2, token);
        callRequest(call, callback);
        return call;
    }

    /**
     * The token-aware callback means that if a 999 reply leads to a failed re-login, the user is
     * sent to the login screen.
     */
    public void resettingPasswordRequest(String pass, String token, String gender,
                                         ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        final Call<ApiResponse<ResponseData>> passwordResetCall = apiService.resettingPassword(pass, token, gender);
        callRequest(passwordResetCall, callback);
    }

    /**
     * Picks the endpoint from the category value of param and passes the map on unchanged. For
     * example, "tracker" and "me_tracker" go to readTrackers, while any other value, a missing key
     * or null goes to searchFemaleMember. Putting the literal first in equals means a missing
     * category does not throw.
     */
    public void searchFemaleRequest(Map<String, Object> param,
                                    ApiResponseCallback<ApiArrayResponse<MemberData>> callback) {
        Object category = param.get("category");
        Call<ApiArrayResponse<MemberData>> searchFemaleMemberCall;
        if ("tracker".equals(category) || "me_tracker".equals(category)) {
            searchFemaleMemberCall = apiService.readTrackers(param);
        } else {
            searchFemaleMemberCall = apiService.searchFemaleMember(param);
        }
        callRequestArrayResponse(searchFemaleMemberCall, callback);
    }

    /**
     * Adds adult=2 only when gender is 2; any other gender sends an empty query. For example,
     * gender 1 gives {} and gender 2 gives {adult=2}.
     */
    public void getFemaleMatchRequest(int gender,
                                      ApiResponseCallback<ApiArrayResponse<MemberData>> callback) {
        Map<String, Object> param = new HashMap<>();
        if(gender == 2) param.put("adult",gender);
        callRequestArrayResponse(apiService.matchFemaleMember(param), callback);
    }

    /**
     * Builds the same query and calls the same matchFemaleMember endpoint as
     * getFemaleMatchRequest, with the same list dispatcher.
     */
    public void addFootPrintRequest(int gender,
                                    ApiResponseCallback<ApiArrayResponse<MemberData>> callback) {
        Map<String, Object> param = new HashMap<>();
        if(gender == 2) param.put("adult",gender);
        callRequestArrayResponse(apiService.matchFemaleMember(param), callback);
    }

    /**
     * Returns the Call so a pending add can be cancelled; a cancelled add produces no callback.
     */
    public Call addFavoriteRequest(String token, Long memberCode,
                                   ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        final Call<ApiResponse<ResponseData>> addFavoriteCall = apiService.addFavoriteMember(token, memberCode);
        callRequest(addFavoriteCall, callback);
        return addFavoriteCall;
    }

    public Call deleteFavoriteRequest(String token, Long memberCode,
                                      ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        final Call<ApiResponse<ResponseData>> deleteFavoriteCall = apiService.deleteFavoriteMember(token, memberCode);
        callRequest(deleteFavoriteCall, callback);
        return deleteFavoriteCall;
    }

    public void addTrackerRequest(String token, Long memberCode,
                                  ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        final Call<ApiResponse<ResponseData>> addTrackerCall = apiService.addTrackerMember(token, memberCode);
        callRequest(addTrackerCall, callback);
    }

    /**
     * List dispatcher, so an HTTP error surfaces as onError with an empty Throwable rather than as
     * a server error code.
     */
    public void getInformationsRequest(String token, ApiResponseCallback<ApiArrayResponse<InformationData>> callback) {
        Call<ApiArrayResponse<InformationData>> getInfoCall = apiService.readInformations(token);
        callRequestArrayResponse(getInfoCall, callback);
    }

    public void addFreePointBonusRequest(String token, String actor,
                                         ApiHasTokenResponseCallback<ApiResponse<PointData>> callback) {
        Call<ApiResponse<PointData>> addFreePointCall = apiService.getFreePoint(token, actor);
        callRequest(addFreePointCall, callback);
    }

    /**
     * Declared with a raw Call, so the map reply type is not checked at compile time against the
     * callback's LinkedHashMap type.
     */
    public Call readSettingRequest(String gender, String kind,
                                   ApiResponseCallback<ApiMapResponse<LinkedHashMap<Object, Object>>> callback) {
        Call readSettingCall = apiService.readSetting(gender, kind);
        callRequestMapResponse(readSettingCall, callback);
        return readSettingCall;
    }

    /**
     * Takes the plain callback type. A 999 reply still runs refreshToken, but this caller then
     * gets onErrorFromServer(999, "") after a successful refresh, and a failed refresh never opens
     * the login screen.
     */
    public void createMaleMember(Map<String, Object> param,
                                 ApiResponseCallback<ApiResponse<NewMaleMemberAuthenData>> callback) {
        Call<ApiResponse<NewMaleMemberAuthenData>> postMaleNewMember = apiService.createNewMaleMember(param);
        callRequest(postMaleNewMember, callback);
    }

    /**
     * Also the re-login step of refreshToken, which passes the saved credentials and header "m".
     * It is routed through callRequestRefreshToken rather than callRequest.
     */
    public Call createNewAccessToken(String email, String password, String header,
                                     ApiResponseCallback<ApiResponse<AuthenticationData>> callback) {
        Call<ApiResponse<AuthenticationData>> loginRequest = apiService
                .createNewAccessToken(email, password, header);
        callRequestRefreshToken(loginRequest, callback);
        return loginRequest;
    }

    public void cancelCall(String token, Long callToken,
                           ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> cancelCall = apiService.cancelCalling(token, callToken);
        callRequest(cancelCall, callback);
    }

    /**
     * The is_follower key only selects the endpoint and is removed from the caller's map before
     * sending, so that map is changed in place. For example, {is_follower=1, offset=0} calls
     * readFollowerMember with {offset=0}. {is_follower=0} calls readFavoriteMember with {}. A map
     * with no is_follower key is sent unchanged to readFavoriteMember.
     */
    public Call readFavoriteMember(String token, Map<String, Object> param,
                                   ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>> callback) {
        // Add follower
        if (param.get("is_follower") != null) {
            // equals(1) matches only an Integer 1; a Long 1L or the string "1" takes the
            // favourites branch.
            if (param.get("is_follower").equals(1)) {
                param.remove("is_follower");
                Call<ApiArrayResponse<MemberData>> readFollowerMemberCall = apiService.readFollowerMember(token, param);
                callRequestArrayResponse(readFollowerMemberCall, callback);
                return readFollowerMemberCall;
            } else {
                param.remove("is_follower");
                Call<ApiArrayResponse<MemberData>> favoriteMembersCall = apiService.readFavoriteMember(token, param);
                callRequestArrayResponse(favoriteMembersCall, callback);
                return favoriteMembersCall;
            }
        } else {
            Call<ApiArrayResponse<MemberData>> favoriteMembersCall = apiService.readFavoriteMember(token, param);
            callRequestArrayResponse(favoriteMembersCall, callback);
            return favoriteMembersCall;
        }
    }

    public Call readFemaleMember(Long id, Map<String, Object> param,
                                 ApiResponseCallback<ApiArrayResponse<FemaleMemberData>> callback) {
        Call<ApiArrayResponse<FemaleMemberData>> readFemaleMemberCall = apiService.readFemaleMember(id, param);
        callRequestArrayResponse(readFemaleMemberCall, callback);
        return readFemaleMemberCall;
    }

    public Call readBlogList(Map<String, Object> param,
                             ApiResponseCallback<ApiArrayResponse<BlogData>> callback) {
        Call<ApiArrayResponse<BlogData>> readBlogListCall = apiService.readBlogList(param);
        callRequestArrayResponse(readBlogListCall, callback);
        return readBlogListCall;
    }

    /**
     * Single-object dispatcher with a plain callback, so a non-2xx status arrives as
     * onErrorFromServer carrying the HTTP code.
     */
    public Call readBlogArticle(long id, String token, Map<String, Object> param,
                                ApiResponseCallback<ApiResponse<BlogData>> callback) {
        Call<ApiResponse<BlogData>> readBlogArticleCall = apiService.readBlogArticle(id, token, param);
        callRequest(readBlogArticleCall, callback);
        return readBlogArticleCall;
    }

    public Call addBlockMember(String token, long memberCode,
                               ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> addBlockMemberCall = apiService.addBlockMember(token, memberCode);
        callRequest(addBlockMemberCall, callback);
        return addBlockMemberCall;
    }

    /**
     * The second argument to readMyData is fixed at 1; only the token comes from the caller.
     */
    public Call readMyData(String token,
                           ApiHasTokenResponseCallback<ApiResponse<MyData>> callback) {
        Call<ApiResponse<MyData>> readMyDataCall = apiService.readMyData(token, 1);
        callRequest(readMyDataCall, callback);
        return readMyDataCall;
    }

    public Call readBlockMember(String token, Map<String, Object> param,
                                ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>> callback) {
        Call<ApiArrayResponse<MemberData>> readBlockMemberCall = apiService.readBlockMember(token, param);
        callRequestArrayResponse(readBlockMemberCall, callback);
        return readBlockMemberCall;
    }

    public Call readChatRoomList(String token, Map<String, Object> param,
                                 ApiHasTokenResponseCallback<ApiArrayResponse<ChatRoomData>> callback) {
        Call<ApiArrayResponse<ChatRoomData>> readChatRoomListCall = apiService.readChatRoomList(token, param);
        callRequestArrayResponse(readChatRoomListCall, callback);
        return readChatRoomListCall;
    }

    /**
     * The request body is always an empty map. A null campaignType selects createPurchase; any
     * non-null value selects createSpecialPurchase, which also receives that value.
     */
    public void createNewPurchaseRequest(String s, String amount, int plat,
                                         int purchaseType, String campaignType,
                                         ApiHasTokenResponseCallback<ApiResponse<PurchaseData>> callback) {
        HashMap<String, Object> body = new HashMap<>();
        Call<ApiResponse<PurchaseData>> createNewPurchaseCall;
        if (campaignType == null) {
            createNewPurchaseCall = apiService.createPurchase(s, amount, plat, purchaseType, body);
        } else {
            createNewPurchaseCall = apiService.createSpecialPurchase(s, amount, plat, campaignType, purchaseType, body);
        }
        callRequest(createNewPurchaseCall, callback);
    }

    /**
     * subscriptionType is a boxed Long and is forwarded as given, null included.
     */
    public void verifyPurchaseReceiptRequest(String s, long purchaseId, int plat,
                                             String productId, String purchasePurchaseToken,
                                             Long subscriptionType,
                                             ApiHasTokenResponseCallback<ApiResponse<PointData>> callback) {
        Call<ApiResponse<PointData>> verifyRequest = apiService
                .verifyReceiptDataAndAddPoint(s, purchaseId, plat, productId, purchasePurchaseToken, subscriptionType);
        callRequest(verifyRequest, callback);
    }

    /**
     * The returned Call lets a send that is still in flight be cancelled, after which neither
     * callback fires.
     */
    public Call sendMessage(String token, long memberCode, String content, int type, int contentFlg,
                            ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> sendMessageCall = apiService.sendMessage(token, memberCode, content, type, contentFlg);
        callRequest(sendMessageCall, callback);
        return sendMessageCall;
    }

    /**
     * param is the whole request; no token or other value is added here.
     */
    public Call sendMessageMedia(Map<String, Object> param,
                                 ApiHasTokenResponseCallback<ApiResponse<MediaResponseData>> callback) {
        Call<ApiResponse<MediaResponseData>> sendMessageCall = apiService.sendMessageMedia(param);
        callRequest(sendMessageCall, callback);
        return sendMessageCall;
    }

    /**
     * Uses callJsonRequest, so the callback gets the raw JSONObject and takes its error codes from
     * meta. Here 999 does not start a refresh and 503 does not open the dialog.
     */
    public Call readMessageList(String token, long targetMemberCode, int offset, int limit,
                                JsonResponseCallback callback) {
        Call<Object> readMessageListCall = apiService.readMessageList(token, targetMemberCode, offset, limit);
        callJsonRequest(readMessageListCall, callback);
        return readMessageListCall;
    }

    public Call readAttachment(String token, String messageId,
                               ApiHasTokenResponseCallback<ApiResponse<ReadAttachmentData>> callback) {
        Call<ApiResponse<ReadAttachmentData>> readAttachmentCall = apiService.readAttachment(token, messageId);
        callRequest(readAttachmentCall, callback);
        return readAttachmentCall;
    }

    public void deleteBlockMember(String token, Long memberCode,
                                  ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> deleteBlockMemberCall = apiService.deleteBlockMember(token, memberCode);
        callRequest(deleteBlockMemberCall, callback);
    }

    public void updateMyData(String token, Map<String, Object> param,
                             ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> updateMyData = apiService.updateMyData(token, param);
        callRequest(updateMyData, callback);
    }

    /**
     * base64File is forwarded as given; no encoding happens in this method.
     */
    public void addMyPicture(String token, String base64File, Integer picKind,
                             ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> addMyPictureCall = apiService.addMyPicture(token, base64File, picKind);
        callRequest(addMyPictureCall, callback);
    }

    /**
     * limit is a boxed Integer passed through as given.
     */
    public void readMyPictures(String token, Integer limit, ApiHasTokenResponseCallback<ApiArrayResponse<MyPictureData>> callback) {
        Call<ApiArrayResponse<MyPictureData>> readMyPictureCall = apiService.readMyPictures(token, limit);
        callRequestArrayResponse(readMyPictureCall, callback);
    }

    public void deleteMyPictures(String token, String picturesId, String picturesName,
                                 ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> deleteMyPicturesCall = apiService.deleteMyPictures(token, picturesId, picturesName);
        callRequest(deleteMyPicturesCall, callback);
    }

    public void updateMyPictures(String token, String picturesId, String data,
                                 ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> updateMyPictureCall = apiService.updateMyPictures(token, picturesId, data);
        callRequest(updateMyPictureCall, callback);
    }

    /**
     * Takes no token and a plain callback; a 999 reply still runs refreshToken, which then reports
     * onErrorFromServer(999, "") here.
     */
    public Call checkPhone(String phone, ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> checkPhoneCall = apiService.checkPhoneNumber(phone);
        callRequest(checkPhoneCall, callback);
        return checkPhoneCall;
    }

    /**
     * JSON path like readMessageList, so the same meta-only error handling applies and no refresh
     * or maintenance dialog is triggered.
     */
    public Call createNewVerificationCode(String phone, JsonResponseCallback callback) {
        Call<Object> verifyPhoneConfirmCall = apiService.createNewVerificationCode(phone);
        callJsonRequest(verifyPhoneConfirmCall, callback);
        return verifyPhoneConfirmCall;
    }

    public Call changeVerifictionCode(String token, String phone,
                                      ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        // token is converted with Integer.parseInt before any request is built. A non-numeric
        // value such as "abc" throws NumberFormatException in the caller's thread, and no callback
        // fires; "123" is sent as 123.
        Call<ApiResponse<ResponseData>> verifyPhoneConfirmCall = apiService.changeVerifictionCode(Integer.parseInt(token), phone);
        callRequest(verifyPhoneConfirmCall, callback);
        return verifyPhoneConfirmCall;
    }

    /**
     * Reuses one random device id across calls. The first call that finds no stored id generates
     * one with StringUtil.randomString and saves it; later calls send the stored value. os and
     * type are both fixed at 2, and the OS string comes from the running SDK level, for example
     * "ANDROID 34" on SDK 34.
     */
    public void updateTokenFirstVIOIPPush(String fcmToken, String apnsToken, int isDev,
                                          ApiHasTokenResponseCallback<ApiResponse<VideoSettingResponse>> callback) {
        String lastUniqueDevice = Prefs.getInstance(getContext()).getUniqueIdForLastDevice();
        if (TextUtils.isEmpty(lastUniqueDevice)) {
            lastUniqueDevice = StringUtil.randomString();
            Prefs.getInstance(getContext()).setUniqueIdForLastDevice(lastUniqueDevice);
        }

        Call<ApiResponse<VideoSettingResponse>> updateTokenVoIPCall = apiService.updateTokenFirstTimeVIOIPPush(
                fcmToken,
                2,
                2,
                DeviceUtil.getDeviceName(),
                "ANDROID " + Build.VERSION.SDK_INT,
                lastUniqueDevice,
                apnsToken,
                isDev
        );
        callRequest(updateTokenVoIPCall, callback);
    }

    /**
     * Uses the same device-id handling as updateTokenFirstVIOIPPush, but sends a string map
     * through updateToken with type "1" and a fixed osversion string instead of the SDK level.
     * isDev becomes the sandbox value, so 1 is sent as "1".
     */
    public void updateTokenFirst(String fcmToken, String apnsToken, int isDev,
                                 ApiHasTokenResponseCallback<ApiMetaResponse> callback) {
        String lastUniqueDevice = Prefs.getInstance(getContext()).getUniqueIdForLastDevice();
        if (TextUtils.isEmpty(lastUniqueDevice)) {
            lastUniqueDevice = StringUtil.randomString();
            Prefs.getInstance(getContext()).setUniqueIdForLastDevice(lastUniqueDevice);
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", fcmToken);
        params.put("os", String.valueOf(2));
        params.put("type", String.valueOf(1));
        params.put("model", DeviceUtil.getDeviceName());
        params.put("osversion", "ANDROID 2.2.1");
        params.put("unique_id", lastUniqueDevice);
        params.put("devicetoken", apnsToken);
        params.put("sandbox", String.valueOf(isDev));

        Call<ApiMetaResponse> updateTokenCall = apiService.updateToken(params);
        callMetaRequest(updateTokenCall, callback);
    }

    /**
     * Identical to updateTokenFirst apart from the extra rcvflg entry; for example, rcvflg 0 is
     * sent as "0".
     */
    public void updateToken(String fcmToken, String apnsToken, int rcvflg, int isDev, ApiHasTokenResponseCallback<ApiMetaResponse> callback) {
        String lastUniqueDevice = Prefs.getInstance(getContext()).getUniqueIdForLastDevice();
        if (TextUtils.isEmpty(lastUniqueDevice)) {
            lastUniqueDevice = StringUtil.randomString();
            Prefs.getInstance(getContext()).setUniqueIdForLastDevice(lastUniqueDevice);
        }


        Map<String, String> params = new HashMap<>();
        params.put("token", fcmToken);
        params.put("os", String.valueOf(2));
        params.put("type", String.valueOf(1));
        params.put("rcvflg", String.valueOf(rcvflg));
        params.put("model", DeviceUtil.getDeviceName());
        params.put("osversion", "ANDROID 2.2.1");
        params.put("unique_id", lastUniqueDevice);
        params.put("devicetoken", apnsToken);
        params.put("sandbox", String.valueOf(isDev));

        Call<ApiMetaResponse> updateTokenCall = apiService.updateToken(params);

        callMetaRequest(updateTokenCall, callback);
    }

    /**
     * With a token-aware callback, a 999 reply here ends in onAccessTokenInvalid after a
     * successful re-login.
     */
    public void getTwilioToken(String token, int os, ApiHasTokenResponseCallback<ApiResponse<TwilioToken>> callback) {
        Call<ApiResponse<TwilioToken>> twilioTokenCall = apiService.getTwilioAccessToken(token, os);
        callRequest(twilioTokenCall, callback);
    }

    /**
     * List dispatcher with a plain callback, so an HTTP error becomes an empty Throwable in
     * onError, and a failed re-login opens no login screen.
     */
    public Call getAdultMedia(Map<String, Object> param, ApiResponseCallback<ApiArrayResponse<FemaleMediaData>> callback) {
        Call<ApiArrayResponse<FemaleMediaData>> femaleMediaCall = apiService.getAdultMedia(param);
        callRequestArrayResponse(femaleMediaCall, callback);
        return femaleMediaCall;
    }

    public Call getCategoryList(ApiResponseCallback<ApiResponse<CategoryData>> callback) {
        Call<ApiResponse<CategoryData>> categoryCall = apiService.getCategoryList();
        callRequest(categoryCall, callback);
        return categoryCall;
    }

    /**
     * param is the entire query; nothing is added to it or removed from it here.
     */
    public Call getMovieDetail(Map<String, Object> param, ApiHasTokenResponseCallback<ApiResponse<MovieDetailData>> callback) {
        Call<ApiResponse<MovieDetailData>> multipleBuyCall = apiService.getMovieAdultMovieDetail(param);
        callRequest(multipleBuyCall, callback);
        return multipleBuyCall;
    }

    public Call sendPurchaseContents(String token, long memberId, long contentId, ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> sendPurchaseMultipleCall = apiService.sendPurchase(token, memberId, contentId);
        callRequest(sendPurchaseMultipleCall, callback);
        return sendPurchaseMultipleCall;
    }

    public Call addLikeRequest(String token, long memberCode, int contentKind, long contentId,
                               ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> likeCall = apiService.like(token, memberCode, contentKind, contentId);
        callRequest(likeCall, callback);
        return likeCall;
    }

    public Call delLikeRequest(String token, long memberCode, int contentKind, long contentId,
                               ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> removeLikeCall = apiService.removeLike(token, memberCode, contentKind, contentId);
        callRequest(removeLikeCall, callback);
        return removeLikeCall;
    }

    /**
     * The six values are forwarded in the order getLikeTweet declares them, with page first
     * instead of token.
     */
    public Call getLikeTweet(int page, int contentKind, String token, long memberCode, long contentId, int limit,
                             ApiResponseCallback<ApiArrayResponse<MemberData>> callback) {
        Call<ApiArrayResponse<MemberData>> getLikeTweet = apiService.getLikeTweet(page, contentKind, token, memberCode, contentId, limit);
        callRequestArrayResponse(getLikeTweet, callback);
        return getLikeTweet;
    }

    public Call getRankingRequest(Map<String, Object> requestParams, ApiHasTokenResponseCallback<ApiResponse<RankingResponseData>> callback) {
        Call<ApiResponse<RankingResponseData>> rankingListCall = apiService.getRankingList(requestParams);
        callRequest(rankingListCall, callback);
        return rankingListCall;
    }

    /**
     * Goes through fireBaseApiService, so it has to be called on the instance returned by init. On
     * the getInstance instance that field is null, and the call throws NullPointerException before
     * any request is made.
     */
    public void sendMessageWhileCalling(long callId, CallingMessageData postData,
                                        ApiResponseCallback<ApiResponse<CallingMessageData>> callback) {
        Call<ApiResponse<CallingMessageData>> messageWhileCallingCall = fireBaseApiService.sendMessageWhileCalling(callId, postData);
        callRequest(messageWhileCallingCall, callback);
    }

    /**
     * Needs the init instance for the same reason as sendMessageWhileCalling.
     */
    public void deleteMessageWhenEndCall(long callId,
                                         ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> deleteEndCallCall = fireBaseApiService.deleteMessageWhenEndCall(callId);
        callRequest(deleteEndCallCall, callback);
    }

    /**
     * params is forwarded whole; the plain callback means a 999 refresh is reported as
     * onErrorFromServer(999, "").
     */
    public Call postSystemInfo(Map<String, Object> params,
                               ApiResponseCallback<ApiResponse<SystemData>> callback) {
        Call<ApiResponse<SystemData>> systemDataCall = apiService.postSystem(params);
        callRequest(systemDataCall, callback);
        return systemDataCall;
    }

    public Call getPurchaseList(String token, int plat, String platformVersion,
                                ApiHasTokenResponseCallback<ApiResponse<PurchaseListModel>> callback) {
        Call<ApiResponse<PurchaseListModel>> purchaseListCall = apiService.getPurchaseList(token, plat, platformVersion);
        callRequest(purchaseListCall, callback);
        return purchaseListCall;
    }

    public Call getCallsDurationAfterBuyPoint(String token, long memberId, int platFlg, int callingKind,
                                              ApiHasTokenResponseCallback<ApiResponse<CallsDuration>> callback) {
        Call<ApiResponse<CallsDuration>> callsDurationCall = apiService.getCallsDurationAfterBuyPoint(token, memberId, platFlg, callingKind);
        callRequest(callsDurationCall, callback);
        return callsDurationCall;
    }

    public Call getAvailbleCallTimes(String token,
                                     ApiHasTokenResponseCallback<ApiResponse<CallTimeData>> callback) {
        Call<ApiResponse<CallTimeData>> callTimeDataCall = apiService.getAvailbleCallTimes(token);
        callRequest(callTimeDataCall, callback);
        return callTimeDataCall;
    }

    public Call updateCallsWaiting(String token, String targetToken,
                                   int kind, String enable, int speed,
                                   ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> doCallWaitSettingCall = apiService.doCallWaitSetting(token, targetToken, kind, enable, speed);
        callRequest(doCallWaitSettingCall, callback);
        return doCallWaitSettingCall;
    }

    public Call postAppEvent(Map<String, Object> params,
                             ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> appEventCall = apiService.postAppEvent(params);
        callRequest(appEventCall, callback);
        return appEventCall;
    }

    public Call getEventApp(String token, ApiResponseCallback<ApiResponse<EventApp>> callback) {
        Call<ApiResponse<EventApp>> eventAppCall = apiService.getEventApp(token);
        callRequest(eventAppCall, callback);
        return eventAppCall;
    }

    /**
     * blogId is a String here, while sendBlogsComment and postBlogViewers take a long; each is
     * passed through as given.
     */
    public Call getBlogsComment(String token, String blogId, long memberId, int page,
                                ApiHasTokenResponseCallback<ApiArrayResponse<BlogsComment>> callback) {
        Call<ApiArrayResponse<BlogsComment>> blogCommentCall = apiService.getBlogsComment(token, blogId, memberId, page);
        callRequestArrayResponse(blogCommentCall, callback);
        return blogCommentCall;
    }

    public Call sendBlogsComment(String token, long blogId, String memberId, String commentKind,
                                 String comment, ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> sendBlogCommentCall = apiService.sendBlogsComment(token, blogId, memberId, commentKind, comment);
        callRequest(sendBlogCommentCall, callback);
        return sendBlogCommentCall;
    }

    public Call postBlogViewers(String token, long blogId, String memberId,
                                ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> postBlogViewerCall = apiService.postBlogViewer(token, blogId, memberId);
        callRequest(postBlogViewerCall, callback);
        return postBlogViewerCall;
    }

    public Call getCallsFunction(String token, Long memberId,
                                 ApiResponseCallback<ApiResponse<CallsFunction>> callback) {
        Call<ApiResponse<CallsFunction>> callFunctionCall = apiService.getCallsFunction(token, memberId);
        callRequest(callFunctionCall, callback);
        return callFunctionCall;
    }

    public Call getCallLogs(String token, Map<String, Object> params,
                            ApiHasTokenResponseCallback<ApiArrayResponse<CallLog>> callback) {
        Call<ApiArrayResponse<CallLog>> callLogsCall = apiService.getCallLogs(token, params);
        callRequestArrayResponse(callLogsCall, callback);
        return callLogsCall;
    }

    public Call postMyStatus(String token, String status,
                             ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> myTweetCall = apiService.postMyStatus(token, status);
        callRequest(myTweetCall, callback);
        return myTweetCall;
    }

    public Call getMyTweet(String token, int offset, int limit,
                           ApiHasTokenResponseCallback<ApiArrayResponse<TweetData>> callback) {
        Call<ApiArrayResponse<TweetData>> tweetCall = apiService.getMyTweet(token, offset, limit);
        callRequestArrayResponse(tweetCall, callback);
        return tweetCall;
    }

    /**
     * Uses a plain callback, unlike the token-aware methods around it. After a 999 refresh it gets
     * onErrorFromServer(999, "") instead of onAccessTokenInvalid, and a failed re-login does not
     * open the login screen.
     */
    public Call deleteMyTweet(String token, long id,
                              ApiResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> deleteTweetCall = apiService.deleteMyTweet(token, id);
        callRequest(deleteTweetCall, callback);
        return deleteTweetCall;
    }

    public Call getSettings(String token, String Category,
                            ApiHasTokenResponseCallback<ApiResponse<SettingModel>> callback) {
        Call<ApiResponse<SettingModel>> settingCall = apiService.getSettings(token, Category);
        callRequest(settingCall, callback);
        return settingCall;
    }

    /**
     * Takes prebuilt multipart parts and forwards each one unchanged; no separate token argument
     * is added here.
     */
    public Call postMyBlog(MultipartBody.Part titlePart, MultipartBody.Part contentPart, MultipartBody.Part imagePart1, MultipartBody.Part imagePart2, MultipartBody.Part imagePart3, ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> postBlogCall = apiService.postNewBlog(titlePart, contentPart, imagePart1, imagePart2, imagePart3);
        callRequest(postBlogCall, callback);
        return postBlogCall;
    }

    public Call deleteMyBlog(String token, Long blogId,
                             ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> deleteBlogCall = apiService.deleteMyBlog(token, blogId);
        callRequest(deleteBlogCall, callback);
        return deleteBlogCall;
    }

    /**
     * Map dispatcher, as with readSettingRequest; os is a boxed Integer passed as given.
     */
    public Call getMission(String token, Integer os,
                           ApiResponseCallback<ApiMapResponse<LinkedHashMap<Object, Object>>> callback) {
        Call<ApiMapResponse<LinkedHashMap<Object, Object>>> missionCall = apiService.getMission(token, os);
        callRequestMapResponse(missionCall, callback);
        return missionCall;
    }

    public Call postMission(String token, Long id,
                            ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> missionCall = apiService.postMission(token, id);
        callRequest(missionCall, callback);
        return missionCall;
    }

    public Call getProfileSettings(String token, String gender,
                                   ApiHasTokenResponseCallback<ApiArrayResponse<ProfileSetting>> callback) {
        Call<ApiArrayResponse<ProfileSetting>> profileSettingCall = apiService.getProfileSettings(token, gender);
        callRequestArrayResponse(profileSettingCall, callback);
        return profileSettingCall;
    }

    public Call getPointBack(String token,
                             ApiHasTokenResponseCallback<ApiResponse<PointBack>> callback) {
        Call<ApiResponse<PointBack>> getPointBackCall = apiService.getPointBack(token);
        callRequest(getPointBackCall, callback);
        return getPointBackCall;
    }

    public Call postPointBack(String token,
                              ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> postPointBackCall = apiService.postPointBack(token);
        callRequest(postPointBackCall, callback);
        return postPointBackCall;
    }

    public Call postCallReview(Map<String, Object> params,
                               ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> callReviewCall = apiService.postCallReview(params);
        callRequest(callReviewCall, callback);
        return callReviewCall;
    }

    public Call getReviewStatus(String token, String CallId,
                                ApiHasTokenResponseCallback<ApiResponse<ResponseReviewVideoCall>> callback) {
        Call<ApiResponse<ResponseReviewVideoCall>> getReviewStatusCall = apiService.getReviewStatus(token, CallId);
        callRequest(getReviewStatusCall, callback);
        return getReviewStatusCall;
    }

    /**
     * Converts every argument to a string map entry, so platform 2 and callingKind 1 become "2"
     * and "1". payWay is stored as given, null included.
     */
    public Call getCallSettingsPoint(String accessToken, int platform, int callingKind, String payWay,
                                     ApiHasTokenResponseCallback<ApiResponse<CallSettingsPoint>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("os", String.valueOf(platform));
        params.put("callingkind", String.valueOf(callingKind));
        params.put("payway", payWay);
        Call<ApiResponse<CallSettingsPoint>> callSettingsPointCall = apiService.getCallSettingsPoint(params);
        callRequest(callSettingsPointCall, callback);
        return callSettingsPointCall;
    }

    /**
     * List dispatcher; offset, limit and gender are forwarded unchanged for paging.
     */
    public Call getReviewDetail(String token, long reviewId, int offset, int limit, int gender,
                                ApiHasTokenResponseCallback<ApiArrayResponse<ReviewVideoCall>> callback) {
        Call<ApiArrayResponse<ReviewVideoCall>> reviewDetailCall = apiService.getReviewDetail(token, reviewId, offset, limit, gender);
        callRequestArrayResponse(reviewDetailCall, callback);
        return reviewDetailCall;
    }

    public Call putReadAllMessage(String token,
                                  ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback) {
        Call<ApiResponse<ResponseData>> readAllMessageCall = apiService.putReadAlMessage(token);
        callRequest(readAllMessageCall, callback);
        return readAllMessageCall;
    }

    public Call getCallingService(String token, long userId, int callingKind,
                                  ApiResponseCallback<ApiResponse<CallServiceDataResponse>> callback) {
        Call<ApiResponse<CallServiceDataResponse>> getCallServiceCall = apiService.getCallService(token, userId, callingKind);
        callRequest(getCallServiceCall, callback);
        return getCallServiceCall;
    }

    /**
     * memberId is a String here, while getCallingService takes its user id as a long.
     */
    public Call callWithTwilio(String accessToken, String memberId, int callingKind, int platform,
                               ApiResponseCallback<ApiResponse<TwilioCallDataResponse>> callback) {
        Call<ApiResponse<TwilioCallDataResponse>> twilioToken = apiService.callWithTwilio(accessToken, memberId, callingKind, platform);
        callRequest(twilioToken, callback);
        return twilioToken;
    }

    /**
     * Returns nothing, so the caller has no Call to cancel, and a reply always reaches the
     * callback unless the code is 503.
     */
    public void sendHealthCheck(int platform, String accessToken, String callId, String roomType,
                                String roomName,
                                ApiResponseCallback<ApiResponse<HealthCheckResponse>> callback) {
        Call<ApiResponse<HealthCheckResponse>> healthCheckCall = apiService.sendHealthCheck(platform, accessToken, callId, roomType, roomName);
        callRequest(healthCheckCall, callback);

    }

    /**
     * Reuses HealthCheckResponse as its reply type, like sendHealthCheck and sendCallSuccessEvent.
     */
    public void sendDisconnectEvent(String token, String callId, String roomType, String roomName,
                                    ApiResponseCallback<ApiResponse<HealthCheckResponse>> callback) {
        Call<ApiResponse<HealthCheckResponse>> disconnectCall = apiService.sendDisconnect(token, callId, roomType, roomName);
        callRequest(disconnectCall, callback);

    }

    /**
     * platform sits third, after callId, matching the parameter order of sendCallSuccess.
     */
    public void sendCallSuccessEvent(String token, String callId, int platform, String roomType,
                                     String roomName,
                                     ApiResponseCallback<ApiResponse<HealthCheckResponse>> callback) {
        Call<ApiResponse<HealthCheckResponse>> callSuccessCall = apiService.sendCallSuccess(token, callId, platform, roomType, roomName);
        callRequest(callSuccessCall, callback);
    }

    /**
     * Void like the other room events, so the enter request cannot be cancelled through this
     * class.
     */
    public void callEnterRoom(String token, String callId, String roomType, String roomName,
                              ApiResponseCallback<ApiResponse<EnterRoomResponse>> callback) {
        Call<ApiResponse<EnterRoomResponse>> enterRoomCall = apiService.enterRoom(token, callId, roomType, roomName);
        callRequest(enterRoomCall, callback);
    }


    /**
     * Shares the MinutesCallDataResponse reply type with getTalkableTime; managePoint is forwarded
     * unchanged.
     */
    public Call buyPointInCall(String accessToken, int platform, int callingKind, String productId, int managePoint,
                               ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>> callback) {
        Call<ApiResponse<MinutesCallDataResponse>> buyPointInCallCall = apiService.buyPointInCall(accessToken, platform, callingKind, productId, managePoint);
        callRequest(buyPointInCallCall, callback);
        return buyPointInCallCall;
    }

    public Call getTalkableTime(String accessToken, int callingKind,
                                ApiHasTokenResponseCallback<ApiResponse<MinutesCallDataResponse>> callback) {
        Call<ApiResponse<MinutesCallDataResponse>> talkableTimeCall = apiService.getTalkableTime(accessToken, callingKind);
        callRequest(talkableTimeCall, callback);
        return talkableTimeCall;
    }

    public Call getPurchaseType(String accessToken,
                                ApiHasTokenResponseCallback<ApiResponse<OneClickPaymentDataResponse>> callback) {

        Call<ApiResponse<OneClickPaymentDataResponse>> purchaseTypeCall = apiService.getPurchaseType(accessToken);
        callRequest(purchaseTypeCall, callback);
        return purchaseTypeCall;
    }

    /**
     * Meta-only reply, so a non-2xx status reaches onErrorFromServer with a null message;
     * errorCode is sent as a string.
     */
    public void postTwilioError(String accessToken, String callId, String roomType, String roomName, String errorCode,
                                ApiResponseCallback<ApiMetaResponse> callback) {

        Call<ApiMetaResponse> purchaseTypeCall = apiService.postTwilioError(accessToken, callId, roomType, roomName, errorCode);
        callMetaRequest(purchaseTypeCall, callback);
    }

    /**
     * List dispatcher with a token-aware callback: if a 999 reply leads to a failed re-login, the
     * login screen opens, and an HTTP error arrives as an empty Throwable.
     */
    public Call getInfoBanner(String token, ApiHasTokenResponseCallback<ApiArrayResponse<BannerModel>> callback) {
        Call<ApiArrayResponse<BannerModel>> infoBannerCall = apiService.getInfoBanner(token);
        callRequestArrayResponse(infoBannerCall, callback);
        return infoBannerCall;
    }
}
