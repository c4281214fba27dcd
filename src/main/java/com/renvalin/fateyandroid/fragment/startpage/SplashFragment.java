/*
 * Shows a spinning loading indicator at startup, then checks the network, reports app and OS
 * details to the server, and decides the next screen. If a login id and password are stored, it
 * asks for a new access token, saves the returned account data in Prefs and calls the inherited
 * requestAppConfig; the afterHandleAppConfig hook then opens MainActivity. With no stored
 * credentials, or after a login server error with code 0, it fetches the region setting, stores it
 * as JSON and adds StartPageFragment. Every request is kept in the shared callRequest field, so
 * onDestroy cancels only the most recent one. Login error codes 1, 4 and 5 stop the spinner and
 * show a notice dialog that offers a support mail or falls back to the region request.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.google.gson.Gson;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.StartPageActivity;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiMapResponse;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.AuthenticationData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.SystemData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Splash Fragment
 */
public class SplashFragment extends BaseStartFragment {

    /**
     * Used as the log tag and as the fragment tag of the notice dialog.
     */
    private static final String TAG = SplashFragment.class.getSimpleName();
    /**
     * Title of the app chooser opened for the support mail.
     */
    private static final String SEND_EMAIL = "Send Email";
    private static final int CODE_0 = 0;
    /**
     * Login error codes that processErrorResponse handles; any other non-zero code is ignored
     * there.
     */
    private static final int CODE_1 = 1;
    private static final int CODE_4 = 4;
    private static final int CODE_5 = 5;

    // layout
    private RelativeLayout rlLoading;
    private ImageView ivLoading;
    /**
     * Cancelled in onDestroy when it is not null.
     */
    private ForgetDevice forgetDevice;

    private Animation rotation;
    /**
     * Kept so that showNotification can refuse to open a second dialog while one is still showing.
     */
    private DialogBuilder.NoticeDialog noticeDialog;
    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other activity type
     * throws ClassCastException.
     */
    private StartPageActivity mActivity;

    /**
     * Filled by hasStoredUser and later read by sendLoginRequest, receiveLoginResponse and
     * sendMail, so hasStoredUser must run before a login request is sent.
     */
    private String loginId, loginPass;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void initView(View view) {
        rlLoading = view.findViewById(R.id.rlLoading);
        ivLoading = view.findViewById(R.id.ivLoading);
        // The spinner starts as soon as the views exist and keeps running until an error hides it
        // or the activity is replaced.
        startAnimateLoading();
    }

    @Override
    public void initData() {
        // checkAndHandleNetworkConnect calls networkConnected either right away or after the retry
        // dialog succeeds; its override never calls networkIgnored, so that callback stays empty.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                // Fire-and-forget request. Once the login or region request starts, it replaces
                // callRequest, and onDestroy can no longer cancel this call.
                sendSystemInfo();

                if (Prefs.getInstance(getActivity()).getAdjustTrackerToken() == null) {
                    initUserData();
                } else {
                    initUserData();
                }
            }

            @Override
            public void networkIgnored() {

            }
        });

    }

    private void initUserData() {
        // hasStoredUser also loads loginId and loginPass, which the login request needs.
        if (hasStoredUser()) {
            preSendLoginRequest();
        } else {
            preSendRegionRequest();
        }
    }

    @Override
    protected void afterHandleAppConfig() {
        // Once app config handling finishes after a successful login, the flow moves to the main
        // screen.
        showMainPageScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (StartPageActivity) context;
    }

    @Override
    public void onDestroy() {
        // Stops the background task and the latest API call before the fragment is torn down.
        if (forgetDevice != null) {
            forgetDevice.cancel(true);
        }
        if (callRequest != null) {
            callRequest.cancel();
        }
        super.onDestroy();
    }

    private void sendSystemInfo() {
        // If the package lookup fails, the exception is only printed. For example, appname is
        // already set, but version, osname and osversion are never added, and the request is still
        // sent with that partial map.
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("appname", getActivity().getResources().getString(R.string.app_name));
            params.put("version", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            params.put("osname", "android");
            params.put("osversion", Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Failures are only logged, so startup continues whether or not this call succeeds.
        callRequest = ApiManager.getInstance(getContext()).postSystemInfo(params, new ApiResponseCallback<ApiResponse<SystemData>>() {
            @Override
            public void onSuccess(ApiResponse<SystemData> object) {
                receiveSystemResponse(object);
            }

            @Override
            public void onError(Throwable th) {
                Log.e(TAG, "postSystemInfo failed", th);
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                Log.e(TAG, "postSystemInfo error " + errorCode + ": " + errorMessage);
            }
        });

    }

    private void receiveSystemResponse(ApiResponse<SystemData> response) {
        // Prefs needs the activity, so a detached fragment or a null response is dropped.
        if (response == null || getActivity() == null) {
            return;
        }
        SystemData systemData = response.getData();
        if (systemData != null) {
            // processErrorResponse later reads this flag and skips all error handling when it
            // equals 2.
            Prefs.getInstance(getActivity()).setAppFlag(systemData.getAppFlag());
        }
    }

    private void showStartPageScreen(String regionList) {
        // The region JSON travels to the start page as a fragment argument, added into the host's
        // rlStartPage container.
        FragmentUtil.addFragment_Animation(getActivity(), R.id.rlStartPage, StartPageFragment.newInstance(regionList));
    }

    private void startAnimateLoading() {
        rlLoading.setVisibility(View.VISIBLE);
        // The animation is reloaded on every call, so each retry restarts the spinner on
        // ivLoading.
        rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
        ivLoading.startAnimation(rotation);
    }

    @Override
    protected void checkAndHandleNetworkConnect(CheckNetworkCallback cb) {
        // When offline, the dialog re-checks on "try again" and reopens itself until a connection
        // is found, so networkConnected runs exactly once per call.
        if (DeviceUtil.isNetworkConnected(getContext())) {
            cb.networkConnected();
        } else {
            showNetworkConnectDialog(cb);
        }
    }

    private void showNetworkConnectDialog(final CheckNetworkCallback cb) {
        Utils.showCustomDialog(getContext(), getResources().getString(R.string.no_network_title), getResources()
                .getString(R.string.no_network_message), getResources().getString(R.string.try_again), null, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtil.isNetworkConnected(getContext())) {
                    cb.networkConnected();
                } else {
                    // Recursion: each failed retry opens a new dialog with the same callback.
                    showNetworkConnectDialog(cb);
                }
            }
        }, null);
    }

    private void preSendRegionRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendRegionRequest();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void sendRegionRequest() {
        // Reads the "region" setting for the "m" client type, and the result is routed to
        // receiveRegionResponse or a retry dialog.
        callRequest = ApiManager.getInstance(getContext()).readSettingRequest("m", "region", new ApiResponseCallback<ApiMapResponse<LinkedHashMap<Object, Object>>>() {
            @Override
            public void onSuccess(ApiMapResponse<LinkedHashMap<Object, Object>> object) {
                receiveRegionResponse(object);
            }

            @Override
            public void onError(Throwable th) {
                handleRegionRequestError();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                handleRegionRequestError();
            }
        });
    }

    private void receiveRegionResponse(ApiMapResponse<LinkedHashMap<Object, Object>> object) {
        // The data map is serialized to a JSON string. LinkedHashMap keeps the server's key order,
        // and the same string is both cached in Prefs and handed to the start page.
        String jsonArray = new Gson().toJson(object.getData());
        Prefs.getInstance(getActivity()).setRegion(jsonArray);

        showStartPageScreen(jsonArray);
    }

    private void handleRegionRequestError() {
        // getResources throws once the fragment is detached, so the dialog is shown only while
        // attached.
        if (isAdded()) {
            Utils.showCustomDialog(getContext(), getResources().getString(R.string.no_network_title), getResources()
                    .getString(R.string.no_network_message), getResources().getString(R.string.try_again), null, new
                    View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry resends directly without a new network check and restarts the
                    // spinner first.
                    startAnimateLoading();
                    sendRegionRequest();
                }
            }, null);
        }
    }

    private void preSendLoginRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendLoginRequest();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void sendLoginRequest() {
        // Sends the stored credentials from hasStoredUser with the "m" client type.
        callRequest = ApiManager.getInstance(getContext()).createNewAccessToken(loginId, loginPass, "m", new ApiResponseCallback<ApiResponse<AuthenticationData>>() {
            @Override
            public void onSuccess(ApiResponse<AuthenticationData> object) {
                // A null success body is dropped without further action.
                if (object != null) {
                    receiveLoginResponse(object);
                }
            }

            @Override
            public void onError(Throwable th) {
                handleLoginRequestError();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                handleLoginRequestErrorFromServer(errorCode, errorMessage);
            }
        });
    }

    private void receiveLoginResponse(ApiResponse<AuthenticationData> response) {
        // Prefs needs a context, so a response that arrives after detach is ignored.
        if (getContext() == null) {
            return;
        }
        int code = response.getResponseMeta().getCode();
        String errorMessage = response.getResponseMeta().getErrorMessage();
        // Meta code 0 means success. Any other code goes to processErrorResponse, which acts only
        // on 1, 4 and 5.
        if (code != 0) {
            // Login fail
            processErrorResponse(code, errorMessage);
        } else {
            // Login success --> store credentials and request app config
            Log.d("userid", response.getData().getUid() + "");
            // These values are persisted, so on the next launch hasStoredUser returns true and the
            // login path is taken again.
            Prefs.getInstance(getContext()).setUserId(response.getData().getUid());
            Prefs.getInstance(getContext()).setAccessToken(response.getData().getToken());
            Prefs.getInstance(getContext()).setLoginId(loginId);
            Prefs.getInstance(getContext()).setLoginPass(loginPass);
            Prefs.getInstance(getContext()).setAdult(response.getData().isAdult());
            Prefs.getInstance(getContext()).setAppFlag(response.getData().getAppFlag());
            requestAppConfig();
        }
    }

    private void handleLoginRequestError() {
        // Transport failures offer a retry that resends the same login with the credentials still
        // held in the fields.
        if (isAdded()) {
            Utils.showCustomDialog(getContext(), getResources().getString(R.string.no_network_title), getResources()
                    .getString(R.string.no_network_message), getResources().getString(R.string.try_again), null, new
                    View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAnimateLoading();
                    sendLoginRequest();
                }
            }, null);
        }
    }

    private void handleLoginRequestErrorFromServer(int errorCode, String errorMessage) {
        // A server error with code 0 is treated as having no usable account, so the flow falls
        // back to the region request and the start page; a non-zero code goes through normal error
        // handling.
        if (errorCode != 0) {
            // Login fail
            processErrorResponse(errorCode, errorMessage);
        } else {
            preSendRegionRequest();
        }
    }

    private void sendReadMyDataRequest() {
        // The token is re-read from Prefs on every call, including the retry after an invalid
        // token.
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        callRequest = ApiManager.getInstance(getContext()).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> object) {
                receiveReadMyDataResponse(object);
            }

            @Override
            public void onError(Throwable th) {
                // Both failure paths still open the main screen, so user data is optional for
                // moving on.
                showMainPageScreen();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                showMainPageScreen();
            }

            @Override
            public void onAccessTokenInvalid() {
                // On an invalid token the same request is sent again, with no limit on the number
                // of attempts.
                sendReadMyDataRequest();
            }
        });
    }

    private void receiveReadMyDataResponse(ApiResponse<MyData> response) {
        // The static field is set before the context check, so it keeps the data even if the
        // fragment has already detached.
        Define.myData = response.getData();
        if (getContext() != null) {
            Prefs.getInstance(getContext()).setHandle(response.getData().getHandle());
            Prefs.getInstance(getContext()).setWSChannel(response.getData().getWsChannel());
            Prefs.getInstance(getContext()).setAdult(response.getData().getAdult());

            showMainPageScreen();
        }
    }

    private void showMainPageScreen() {
        Activity activity = getActivity();
        // The main screen opens only while the host activity is alive. The intent and the push id
        // come from mActivity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(mActivity, MainActivity.class);
            long data = mActivity.getDataPush();
            // A non-zero push id from the host is forwarded to MainActivity as the "uid" extra; 0
            // means none.
            if (data != 0) {
                intent.putExtra("uid", data);
            }
            startActivity(intent);
            // Finishing the splash host keeps Back from returning to it.
            mActivity.finish();
        }
    }

    private void showNotification(String message, String btnCancel) {

        // Prevents stacked dialogs when several errors arrive.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }

        noticeDialog = DialogBuilder.buildNoticeDialog(message, getResources().getString(R.string.please_contact_here), btnCancel, new DialogBuilder.OnClickListener() {
            @Override
            public void onOkClick(Object o) {
                // OK composes a support mail. Cancel restarts the region request, which leads to
                // the start page instead of a login.
                if (noticeDialog != null) {
                    sendMail();
                }
            }

            @Override
            public void onCancelClick() {
                if (noticeDialog != null) {
                    preSendRegionRequest();
                }
            }
        });
        // Not cancelable, so the user must pick one of the two buttons to leave the dialog.
        noticeDialog.setCancelable(false);
        noticeDialog.show((getFragmentManager()), TAG);
    }

    private void sendMail() {
        Uri uri = null;

        Long userId = Prefs.getInstance(getContext()).getUserId();
        String userHandle = Prefs.getInstance(getContext()).getHandle();
        // A mail is composed only when both a user id and a handle are stored; otherwise tapping
        // OK does nothing.
        if (userId != null && !TextUtils.isEmpty(userHandle)) {
            String time = StringUtil.convertCalendarToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
            // Values fill the format placeholders in order: user id, login id (or "" when null),
            // handle, then the local time as yyyy-MM-dd HH:mm:ss.
            String userInfo[] = new String[4];
            userInfo[0] = String.valueOf(userId);
            if (loginId != null) {
                userInfo[1] = loginId;
            } else {
                userInfo[1] = "";
            }
            userInfo[2] = userHandle;
            userInfo[3] = time;

            uri = Uri.parse("mailto:support@mail.example?subject=" + Uri.encode(getResources()
                    .getString(R.string.subject_mail_mypage)) + "&body=" + Uri.encode(String.format(Locale
                    .getDefault(), getResources().getString(R.string.content_sub_mail_splash), userInfo[0], userInfo[1],
                    userInfo[2], userInfo[3])));
            Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
            // setData replaces the bare mailto address with the full URI that carries the encoded
            // subject and body.
            send.setData(uri);
            startActivity(Intent.createChooser(send, SEND_EMAIL));
        }
    }

    private void processErrorResponse(int code, String errorMessage) {
        int globalStatusCode = Prefs.getInstance(getContext()).getAppFlag();
        // With app flag 2, the spinner keeps running and no dialog is shown.
        if (globalStatusCode == 2) {
            return;
        }
        switch (code) {
            case CODE_1:
                ivLoading.clearAnimation();
                rlLoading.setVisibility(View.GONE);
                // When the server message equals the user-not-found text, the blocked-account
                // message is shown in its place.
                if (errorMessage.equals(getResources().getString(R.string.user_not_found))) {
                    showNotification(getResources().getString(R.string.your_acc_has_been_blocked), mActivity
                            .getResources().getString(R.string.common_cancel));
                } else {
                    showNotification(errorMessage, mActivity.getResources().getString(R.string.common_cancel));
                }
                break;
            case CODE_4:
                ivLoading.clearAnimation();
                rlLoading.setVisibility(View.GONE);
                showNotification(errorMessage, mActivity.getResources().getString(R.string.common_cancel));
                break;
            case CODE_5:
                ivLoading.clearAnimation();
                rlLoading.setVisibility(View.GONE);
                // For code 5, the cancel button gets an empty label.
                showNotification(errorMessage, "");
                break;
            default:
                // do nothing
        }
    }

    private boolean hasStoredUser() {
        loginId = Prefs.getInstance(getContext()).getLoginId();
        loginPass = Prefs.getInstance(getContext()).getLoginPass();

        // Returns false when either value is null or empty. Either way, it overwrites loginId and
        // loginPass with whatever Prefs holds.
        return (loginId != null && loginPass != null && !loginId
                .equals("") && !loginPass.equals(""));
    }

    /**
     * Runs a blocking GET on a background thread that sends an app token and the id from
     * Adjust.getAdid(), and only logs the response body. After the request, onPostExecute runs
     * initUserData again unless the task was cancelled or the fragment is detached.
     */
    private class ForgetDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                OkHttpClient client = new OkHttpClient();

                HttpUrl.Builder httpB = HttpUrl.parse("http://app.adjust.com/forget_device")
                        .newBuilder();


                httpB.addQueryParameter("app_token", "YOUR_ADJUST_APP_TOKEN");
                httpB.addQueryParameter("adid", Adjust.getAdid());

                String requestUrl = httpB.build().toString();

                Request request = new Request.Builder()
                        .url(requestUrl)
                        .build();

                // execute blocks the calling thread, which is why this runs in doInBackground.
                Response response = client.newCall(request).execute();
                if (response != null && response.body() != null) {
                    String json = response.body().string();
                    Log.d("adjust-forget", json);
                }

            } catch (Exception e) {
                // Any failure is only printed. The task still finishes, so onPostExecute can
                // continue the startup flow.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isCancelled() || isDetached()) {
                return;
            }
            initUserData();
        }
    }


}
