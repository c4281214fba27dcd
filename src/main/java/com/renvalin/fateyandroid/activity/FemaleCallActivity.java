/*
 * Starts outgoing voice or video calls to a female member and offers point purchases when the
 * server refuses a call. call() stores the member, layout and video flag, then runs a permission
 * check, a network check, a profile read (checkPointBeforeCall), a calling-service lookup
 * (createNewCall) and, for service 1, a Twilio token request that opens the call screen. A server
 * error on the service lookup opens the buy-point dialog, whose choice is passed to IabManager;
 * purchase results come back through onActivityResult. The isCallClickHandling flag and the shared
 * LoadingDialog instance are touched across these async steps.
 */
package com.renvalin.fateyandroid.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.CallServiceDataResponse;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.TwilioCallDataResponse;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.twilio.Navigator;
import com.renvalin.fateyandroid.twilio.base.dialog.LoadingDialog;
import com.renvalin.fateyandroid.twilio.model.DataTwilioCall;
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import jp.wasabeef.blurry.Blurry;

import retrofit2.Call;

public class FemaleCallActivity extends BaseAppCompatActivity implements DialogBuyPoint.DialogCallback {
    /**
     * True from the start of the profile read until that request finishes. The buy-point path also
     * resets it, either immediately or after a one-second delay.
     */
    public boolean isCallClickHandling = false;
    /**
     * Chooses call type 1 (video) or 2 (audio) and which permission set is required.
     */
    public boolean isVideo = false;
    private FemaleMemberData femaleMember;
    private RelativeLayout layout;
    private DialogBuilder.NoticeDialog noticeDialog;
    /**
     * Holds the in-flight profile read so onStop can cancel it.
     */
    private Call callPoint;
    private IabManager iabManager;
    /**
     * Set true in initData and onRestart, false in onStop.
     */
    private boolean isActive;
    private DialogBuyPoint dialogBuyPoint;
    /**
     * use to enable callback when, make an new call
     */
    private OnMakeNewCallListener makeNewCallListener;

    private final static String TAG = "FemaleCallActivity";
    public final static int SEC_POINT = 15;
    public final static int STATUS_NOT_SHOW_NEXTTIME = 1;

    String [] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA};

    private int sec = 0;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        isActive = true;
        initIAB();
    }

    /**
     * Requires call() to have run first; before that femaleMember is null.
     */
    public String getFemaleName(){
        return femaleMember.getHandle();
    }

    public void setLayout(RelativeLayout layout){
        this.layout = layout;
    }

    public void call(FemaleMemberData femaleMember, RelativeLayout layout, boolean isVideo) {
        this.femaleMember = femaleMember;
        this.layout = layout;
        this.isVideo = isVideo;
        callInvitedClick(isVideo);
    }

    /**
     * Request codes 9 (video) and 1 (voice) are matched again in onRequestPermissionsResult, which
     * resumes the flow after the user answers. If networkIgnored is chosen, nothing happens and
     * the call flow stops.
     */
    private void callInvitedClick(Boolean isVideo) {
        if (isVideo == true) {
            if (!DeviceUtil.checkArrayPermission(this, Define.VIDEO_CALL_PERMISSION)) {
                ActivityCompat.requestPermissions(FemaleCallActivity.this, Define.VIDEO_CALL_PERMISSION, 9);
            } else {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        checkPointBeforeCall();
                    }

                    @Override
                    public void networkIgnored() {

                    }
                });
            }
        } else {
            if (!hasPermissions(this, Define.VOICE_CALL_PERMISSION)) {
                ActivityCompat.requestPermissions(this, Define.VOICE_CALL_PERMISSION, 1);
            } else {
                RLog.w("check point before call");
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        checkPointBeforeCall();
                    }

                    @Override
                    public void networkIgnored() {

                    }
                });
            }
        }
    }

    /**
     * Without a stored access token it returns before showing the spinner or setting the flag. The
     * response body is not inspected; any success moves on to createNewCall.
     */
    private void checkPointBeforeCall() {
        String ac = Prefs.getInstance(FemaleCallActivity.this).getAccessToken();
        if (ac == null)
            return;

        isCallClickHandling = true;
        LoadingDialog.Companion.getInstance(FemaleCallActivity.this).show();
        callPoint = ApiManager.getInstance(this).readMyData(ac, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                createNewCall();
                // createNewCall only starts an async request, so the flag is already false while
                // the calling-service lookup is still pending.
                isCallClickHandling = false;
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                isCallClickHandling = false;
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                isCallClickHandling = false;
            }

            @Override
            public void onAccessTokenInvalid() {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                isCallClickHandling = false;
                // An invalid token restarts the whole check, re-reading the token from Prefs.
                checkPointBeforeCall();
            }
        });
    }

    private static final String BUY_POINT_TAG = "Buy Point Dialog";

    /**
     * Looks up an existing dialog by tag in the framework fragment manager, not the support one,
     * so only one buy-point dialog is created. Showing is skipped if the activity is finishing or
     * destroyed. The click flag is cleared one second later for a new dialog, or at once when one
     * is already present.
     */
    protected void showBuyPointDialog(String headerTxt1, String headerTxt2, String cancelTxt) {
        dialogBuyPoint = (DialogBuyPoint) getFragmentManager().findFragmentByTag(BUY_POINT_TAG);
        if (dialogBuyPoint == null) {
            dialogBuyPoint = DialogBuyPoint.newInstance(headerTxt1, headerTxt2, cancelTxt, false);
            dialogBuyPoint.setCallback(this);
            if (!isDestroyed() && !isFinishing()) {
                dialogBuyPoint.show(getFragmentManager(), BUY_POINT_TAG);
            }
            new Handler().postDelayed(() -> isCallClickHandling = false, 1000);
        } else {
            isCallClickHandling = false;
        }
    }


    /**
     * The listener is notified after the token check and before the request, so it is not called
     * when no token is stored.
     */
    private void createNewCall() {
        Log.e("FemaleCallActivity", "createNewCall start");
        String ac = Prefs.getInstance(this).getAccessToken();
        if (ac == null)
            return;

        // notify the listener that a new call is being made
        if (makeNewCallListener != null) {
            makeNewCallListener.makeNewCall();
        }

        // 1 = video call, 2 = audio call
        int type = isVideo == true ? 1 : 2;
        LoadingDialog.Companion.getInstance(FemaleCallActivity.this).show();
        //call for twilio
        ApiManager.getInstance(this).getCallingService(ac, femaleMember.getUid(), type, new ApiResponseCallback<ApiResponse<CallServiceDataResponse>>() {

            @Override
            public void onSuccess(ApiResponse<CallServiceDataResponse> response) {
                Log.d(TAG, "onSuccess: " + (response.getData() != null ? response.getData().getService() : null));

                // Only service 1 leads anywhere. Any other service value, or a missing data body,
                // just hides the spinner.
                if (response.getData() != null) {
                    if (response.getData().getService() == 1) { //twilio
                        // The spinner stays up here; callWithTwilioService shows it again and
                        // hides it once its own request ends.
                        callWithTwilioService(ac, femaleMember.getUid().toString(), type);
                    } else {
                        LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                    }
                } else {
                    LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "onError: " + throwable);
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                // Any server error code from this lookup is handled the same way: the spinner is
                // hidden and the buy-point offer is shown.
                Log.d(TAG, "onErrorFromServer: " + errorCode + ": " + errorMessage);
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();

                showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                        getResources().getString(R.string.buy_point_intro_content_2),
                        getResources().getString(R.string.do_not_buy_point_now));
            }
        });
    }

    /**
     * A success counts only when the response carries a non-empty access token. The screen then
     * opens with an OUTGOING call record that bundles the caller token, the uid, the type and the
     * member's handle. Otherwise the spinner is hidden, and a notice appears only if the response
     * meta holds an error message.
     */
    private void callWithTwilioService(String ac, String uid, int callType) {
        LoadingDialog.Companion.getInstance(FemaleCallActivity.this).show();

        Log.d(TAG, "uid: " + uid);
        Log.d(TAG, "type: " + callType);

        ApiManager.getInstance(this).callWithTwilio(ac, uid, callType, 1, new ApiResponseCallback<ApiResponse<TwilioCallDataResponse>>() {
            @Override
            public void onSuccess(ApiResponse<TwilioCallDataResponse> response) {
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().getAccessToken())) {
                    String accessToken = response.getData().getAccessToken();
                    String voiceAccessToken = response.getData().getDocumentName();
                    DataTwilioCall data = new DataTwilioCall(ac, uid, callType, accessToken, femaleMember.getHandle(), ConstantTwilio.CallType.OUTGOING, voiceAccessToken, null, null, null);
                    Navigator.getInstance().navigateToTwilio(FemaleCallActivity.this, data);
                    LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                } else {
                    LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();
                    if (response.getResponseMeta() != null && response.getResponseMeta().getErrorMessage() != null) {
                        showDialogNotice(response.getResponseMeta().getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();

                Log.e(TAG, "onError: " + throwable);
                showDialogNotice(throwable.getMessage());
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                LoadingDialog.Companion.getInstance(FemaleCallActivity.this).hidden();

                Log.e(TAG, "onErrorFromServer: " + errorCode + ": " + errorMessage);
                showDialogNotice(errorMessage);
            }
        });
    }


    /**
     * An existing dialog found under TAG is shown again as it is, and the new message is not
     * applied to it. Any exception from show, such as showing after state is saved, is swallowed
     * and no notice appears.
     */
    public void showDialogNotice(String message) {
        noticeDialog = (DialogBuilder.NoticeDialog) FemaleCallActivity.this.getSupportFragmentManager().findFragmentByTag(TAG);
        if (noticeDialog == null) {
            noticeDialog = DialogBuilder.buildNoticeDialog(message, getResources().getString(R.string.ok), new DialogBuilder.OnClickListener() {
                @Override
                public void onOkClick(Object message) {
                    noticeDialog.dismiss();

                }

                @Override
                public void onCancelClick() {
                    noticeDialog.dismiss();

                }
            });
        }
        try {
            noticeDialog.show(FemaleCallActivity.this.getSupportFragmentManager(), TAG);
            noticeDialog.setCancelable(true);
        } catch (Exception io) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty permissions array, as when the request is interrupted, is ignored.
        if (requestCode == 1 || requestCode == 9) {
            if (permissions.length > 0) {
                // The whole set for the request code is re-checked instead of reading
                // grantResults, so a grant made earlier also counts.
                if ((hasPermissions(this, Define.VOICE_CALL_PERMISSION) && requestCode == 1)
                        || (hasPermissions(this, Define.VIDEO_CALL_PERMISSION) && requestCode == 9)) {
                    RLog.w("check new call");
                    checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                        @Override
                        public void networkConnected() {
                            checkPointBeforeCall();
                        }

                        @Override
                        public void networkIgnored() {

                        }
                    });
                } else {
                    // The checks run in order, and the first failing one picks the message. For
                    // example, a video request with the microphone granted but the camera denied
                    // shows camera_not_granted.
                    if (ContextCompat.checkSelfPermission(FemaleCallActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        Utils.showDialogNotEnoughPermission(this, getString(R.string.microphone_not_granted));
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(FemaleCallActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && isVideo) {
                        Utils.showDialogNotEnoughPermission(this, getString(R.string.camera_not_granted));
                        return;
                    }
                    if (!isVideo && !DeviceUtil.checkArrayPermission(FemaleCallActivity.this, Define.VOICE_CALL_PERMISSION)) {
                        Utils.showDialogNotEnoughPermission(this, getString(R.string.not_enough_permission));
                        return;
                    }
                    if (isVideo && !DeviceUtil.checkArrayPermission(FemaleCallActivity.this, Define.VIDEO_CALL_PERMISSION)) {
                        Utils.showDialogNotEnoughPermission(this, getString(R.string.not_enough_permission));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws a blurred snapshot over the stored layout, downsampled by 2 and tinted white at alpha
     * 30 out of 255, built off the main thread and faded in over 100 ms. It does nothing before a
     * layout is set.
     */
    public void showBlur() {
        if (layout != null) {
            Blurry.with(FemaleCallActivity.this)
                    .sampling(2)
                    .color(Color.argb(30, 255, 255, 255))
                    .async()
                    .animate(100)
                    .onto(layout);
        }
    }

    public void hiddenBlur() {
        if (layout != null) {
            Blurry.delete(layout);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActive = true;
    }

    /**
     * Cancels any pending profile read so its result is not handled after the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (callPoint != null) {
            callPoint.cancel();
            callPoint = null;
        }
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper; after this, startQuickBuyPoint and request 10001 results do
        // nothing.
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
    }

    /**
     * Maps the helper's loading events to the activity's own dialog methods. A completed purchase
     * ignores the point count and calls the onBuyPointSuccess hook, which is empty here.
     */
    private void initIAB() {
        iabManager = new IabManager(this, false, new IabManagerCallBack() {
            @Override
            public void showLoadingDialog() {
                FemaleCallActivity.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                FemaleCallActivity.this.hideLoadingDialog();
            }

            @Override
            public void buyComplete(int point) {
                onBuyPointSuccess();
            }

            @Override
            public void initIabFailure() {

            }
        });
    }

    protected void onBuyPointSuccess() {

    }

    /**
     * Does nothing when the helper is null, that is before initData or after onDestroy.
     */
    public void startQuickBuyPoint(PurchaseModel purchaseModel) {
        if (iabManager != null) {
            iabManager.createNewPurchaseSession(purchaseModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is only logged before the default handling.
        if (requestCode == 1) {
            RLog.d("testEndCall", "onActivityResult " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10001) {
            // With no billing helper, a 10001 result is dropped without reaching super.
            if (iabManager == null) {
                return;
            }
            // The default handling runs only when the helper reports that it did not consume the
            // result.
            if (!iabManager.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setOnMakeNewCallListener(OnMakeNewCallListener makeNewCallListener) {
        this.makeNewCallListener = makeNewCallListener;
    }

    /**
     * Called by the buy-point dialog with the chosen package, which goes straight to a purchase
     * session.
     */
    @Override
    public void getResult(PurchaseModel purchaseModel) {
        startQuickBuyPoint(purchaseModel);
    }

    /**
     * Returns true if all the given permissions are granted to the context.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array returns true without checking, and so does an empty
        // array. Otherwise the first permission that is not granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Error callback from the buy-point dialog; it is intentionally left empty.
     */
    @Override
    public void onError() {

    }

    /**
     * Called from createNewCall once a stored access token is found, before the calling-service
     * request is sent.
     */
    public interface OnMakeNewCallListener {
        void makeNewCall();
    }

}
