/*
 * Common base for the app's activities. It fixes the startup order, keeps a shared toolbar and
 * loading overlay, and handles flows that must run on whichever screen is in front. onCreate
 * starts FTService, calls the subclass's initView and initData around the toolbar lookup, measures
 * the system bars and registers a local broadcast that closes non-main screens. onResume also
 * closes them when a pref flag asks for it, shows a pending Twilio error once, and after a video
 * call of 15 seconds or more asks the server whether to offer a call review. The review dialog
 * reports back through getData, which posts the rating and shows the outcome.
 */
package com.renvalin.fateyandroid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogReviewVideoCall;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ResponseReviewVideoCall;
import com.renvalin.fateyandroid.data.prefs.DataNotice;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.service.FTService;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Base Activity extending from {@link AppCompatActivity} with common method.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements DialogReviewVideoCall.DialogCallback {

    /**
     * Static, so every activity sees the value from the most recent onCreate: the soft button bar
     * height plus the status bar height.
     */
    public static int systemBarSize;
    /**
     * Shared singleton. Other code records call details and error messages in it, and onResume
     * reads and resets them.
     */
    protected DataNotice dataNotice = DataNotice.getInstance();
    protected FateyToolbar fateyToolbar;
    private DialogReviewVideoCall dialogReviewVideoCall;
    private View loadingView;
    private static final int STATUS_NOT_SHOW_NEXTTIME = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every activity creation. If the service is already running, Android only
        // delivers another start command to it.
        startService(new Intent(BaseAppCompatActivity.this, FTService.class));
        // Order matters. initView sets the content view, so initToolbar can find the toolbar
        // afterwards, and subclasses may then use getFateyToolbar inside initData.
        initView();
        initToolbar();
        initData();
        calculateSysBarSize();
        registerBroadcast();

        // Assigned last, so trackEvent must not be called from initView or initData.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


    /**
     * Registered in onCreate and removed in onDestroy, so the activity reacts to this action
     * during its whole life, even while in the background.
     */
    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(handlerGoFemaleListListener,
                        new IntentFilter("app.fatey.action.go.femalelist"));
    }

    protected void handleGoFemaleList() {
        // MainActivity stays open, so finishing each other screen unwinds the stack back to it.
        if (!(this instanceof MainActivity)) {
            finish();
        }
    }

    private BroadcastReceiver handlerGoFemaleListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleGoFemaleList();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The same unwinding applies when the flag is stored in prefs instead of broadcast.
        // Nothing else runs here after finish.
        if (Prefs.getInstance(this).isNeedToGoFemaleList() &&
                !(this instanceof MainActivity)) {
            finish();
            return;
        }
        checkTwilioMessageError();
        // Acts only when a call duration has been recorded. The two fields are cleared below in
        // every case, so the check runs once per recorded call.
        if (dataNotice.seconds > 0) {
            if (dataNotice.isVideo) {
                // Shorter calls get no review request. With isVideo true, 20 seconds triggers the
                // request, while 10 seconds only resets the fields.
                if (dataNotice.seconds >= 15) {
                    // Reset before the request, so another onResume while the request is pending
                    // does not send it again.
                    dataNotice.isVideo = false;
                    dataNotice.seconds = 0;
                    String token = Prefs.getInstance(this).getAccessToken();
                    // Without a token the method returns here, but the fields have already been
                    // reset above.
                    if (token == null) {
                        return;
                    }
                    ApiManager.getInstance(this).getReviewStatus(token, dataNotice.femaleUid, new ApiHasTokenResponseCallback<ApiResponse<ResponseReviewVideoCall>>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            Timber.tag("AHIIHI");
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseReviewVideoCall> response) {
                            Timber.tag("AHIIHI");
                            if (response != null && response.getResponseMeta() != null && response.getData() != null) {
                                if (response.getResponseMeta().getCode() == 0) {
                                    // The dialog appears only for meta code 0 with a review status
                                    // of 0 or 1. Any other status shows nothing.
                                    if (response.getData().getStatus() == 1 || response.getData().getStatus() == 0) {
                                        showDialogReviewCall();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Timber.tag("AHIIHI");
                        }

                        @Override
                        public void onErrorFromServer(int status, String message) {

                        }
                    });
                }
            }

            dataNotice.isVideo = false;
            dataNotice.seconds = 0;
        }
    }

    private void checkTwilioMessageError() {
        // Shows the message once, then clears it, so returning to any screen does not repeat it.
        if (!dataNotice.messageError.isEmpty()) {
            Utils.showCustomDialog(this,
                    null, dataNotice.messageError,
                    getString(R.string.ok_jp), null, null, null);
            dataNotice.messageError = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handlerGoFemaleListListener);
    }

    private void calculateSysBarSize() {
        systemBarSize = Utils.getSoftButtonsBarHeight(this)
                + Utils.getStatusBarHeight(this);
    }

    /**
     * Init toolbar
     */
    private void initToolbar() {
        fateyToolbar = (FateyToolbar) findViewById(R.id.fateyToolbar);
    }

    protected void initLoadingView(RelativeLayout view) {
        // Inflated without a parent, added to the given layout, and hidden until showLoadingDialog
        // is called.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_custom, null);
        view.addView(loadingView);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Get fatey toolbar if it exists, or null if there's not
     *
     * @return object
     */
    public FateyToolbar getFateyToolbar() {
        return fateyToolbar;
    }

    /**
     * Init view
     */
    public abstract void initView();

    /**
     * Init data
     */
    public abstract void initData();

    /**
     * Check network connection and let the user retry or ignore when offline
     */
    protected void checkAndHandleNetworkConnect(CheckNetworkCallback callback) {
        if (DeviceUtil.isNetworkConnected(this)) {
            callback.networkConnected();
        } else {
            // Try again re-checks the network. If still offline, the method calls itself and shows
            // the dialog again, until the device is online or the user picks Close, which calls
            // networkIgnored.
            Utils.showCustomDialog(this,
                    getString(R.string.no_network_title),
                    getString(R.string.no_network_message),
                    getString(R.string.try_again),
                    getString(R.string.close_dialog),
                    v -> {
                        if (DeviceUtil.isNetworkConnected(this)) {
                            callback.networkConnected();
                        } else {
                            checkAndHandleNetworkConnect(callback);
                        }
                    },
                    v -> callback.networkIgnored());
        }
    }

    /**
     * Show loading dialog
     *
     * @param preventInteractable flag
     */
    public void showLoadingDialog(boolean preventInteractable) {
        // Does nothing unless initLoadingView ran first. The inner view's clickable state is set
        // to the inverse of the flag.
        if (loadingView != null) {
            loadingView.findViewById(R.id.preventInteractView)
                    .setClickable(!preventInteractable);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingDialog() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Apply start animation
     */
    protected void applyStartAnimation() {
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Apply finish animation
     */
    protected void applyFinishAnimation() {
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    // Prevent call back when backListener is being null
    @Override
    public void onBackPressed() {
        // Back goes through the toolbar's handler only when it has a listener and its back button
        // is visible. Otherwise the default back behaviour runs.
        if (fateyToolbar != null && fateyToolbar.getBackListener() != null) {
            if (fateyToolbar.isBackButtonVisible()) {
                fateyToolbar.performBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Type notification. 0: Default, 2: Detail
     */
    public int getTypeNotification(Intent intent) {
        if (intent != null) {
            // Any "uid" extra returns 2, whatever its value. A null intent or no uid extra returns
            // 0.
            if (intent.hasExtra("uid")) {
                return 2;
            }
        }
        return 0;
    }

    public void pushFragment(Fragment fragment, String name) {
        // Replaces whatever is in contentView and records the step under name.
        // commitAllowingStateLoss lets this run after state is saved, but then the change may be
        // lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentView, fragment)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    public void popFragment(String name) {
        // The inclusive pop removes the named entry and every entry above it.
        getSupportFragmentManager()
                .popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void trackEvent(String event, Bundle bundle) {
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void showDialogReviewCall() {
        // Created once and reused. The isAdded check keeps it from being shown twice while it is
        // already attached.
        if (dialogReviewVideoCall == null) {
            dialogReviewVideoCall = new DialogReviewVideoCall();
            dialogReviewVideoCall.setCallback(this);
        }
        if (!dialogReviewVideoCall.isAdded()) {
            dialogReviewVideoCall.show(getSupportFragmentManager(), DialogReviewVideoCall.TAG);
        }
    }

    /**
     * Called by the review dialog with the chosen rating, the review text and the dialog's status
     * choice.
     */
    @Override
    public void getData(int rate, String msgReview, int status) {
        // The overlay is shown first, and every outcome below hides it, including the
        // missing-token path.
        showLoadingDialog(false);
        String token = Prefs.getInstance(this).getAccessToken();
        if (token == null) {
            hideLoadingDialog();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", dataNotice.femaleUid);
        map.put("rvtext", msgReview);
        map.put("rank", rate);

        // rvstatus is sent only for status 1, the not-show-next-time choice. Otherwise the key is
        // left out of the request.
        if (status == STATUS_NOT_SHOW_NEXTTIME) {
            map.put("rvstatus", 1);
        }

        ApiManager.getInstance(this).postCallReview(map, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                // The success alert is shown before the response is checked, so a null response
                // still shows it.
                hideLoadingDialog();
                showAlertDialog();
                if (response == null) {
                    return;
                }
                int code = response.getResponseMeta().getCode();
            }

            @Override
            public void onError(Throwable t) {
                // Any failure is reported with the no-network title and message, whatever caused
                // it.
                hideLoadingDialog();
                Utils.showCustomDialog(BaseAppCompatActivity.this,
                        getString(R.string.no_network_title),
                        getString(R.string.no_network_message),
                        getString(R.string.close_dialog),
                        null, null, null);
            }

            @Override
            public void onErrorFromServer(int httpCode, String message) {
                hideLoadingDialog();
                // The server's own message is shown as the dialog text, with no title.
                Utils.showCustomDialog(BaseAppCompatActivity.this,
                        null, message,
                        getString(R.string.ok_jp), null, null, null);
            }
        });
    }

    private void showAlertDialog() {
        Utils.showCustomDialog(this, getString(R.string.title_review_video_success),
                getString(R.string.message_review_video_success),
                getString(R.string.close_dialog),
                null, null, null);
    }
}
