/*
 * Lets the user choose whether to accept voice calls and video calls, how long to stay on standby,
 * and a standby comment, then sends these settings to the server. At start it loads the current
 * settings from the server into the checkboxes, comment field and duration picker. Pressing update
 * builds a waiting-kind code. Choosing a standby duration also requires a non-empty comment and at
 * least MIN_POINT points, read fresh through getMyData, and offers a point purchase when the user
 * has too few. A purchase reported over EventBus sets isBuyPoint, so onResume reads the points
 * again and repeats the check.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.listener.event.BuyPointEvent;
import com.renvalin.fateyandroid.custom.model.FormButton;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.CallTimeData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The activity is its own click listener, duration-picker listener, buy-point dialog callback and
 * billing dialog listener, so all of those events arrive at the methods below.
 */
public class CallWaitingActivity extends BaseAppCompatActivity implements View.OnClickListener,
        FormButton.OnFormButtonSelectListener, DialogBuyPoint.DialogCallback, IabManager.OnDialogOkListener {

    private static final String CALL_WAITING_TAG = "call_waiting_tag";
    /**
     * The lowest point balance that lets a standby with a duration be submitted; below it,
     * checkCurrentPoint offers a purchase instead.
     */
    private static final int MIN_POINT = 230;
    private CheckBox cbSettingCall;
    private CheckBox cbSettingVideo;
    private EditText etTaikiComment;
    private Button btnUpdate;
    private View rlStandBy;
    private FormButton callTimeForm;
    private RelativeLayout rootView;
    /**
     * Together with isVidioAccepted, mirrors the checkbox states: set from the server in
     * receiveDataResponse and flipped in onClick, then read when waitingKind is built.
     */
    private boolean isCallAccepted;
    private boolean isVidioAccepted;
    private Call callGetAvailbleTimes;
    private DialogBuyPoint dialogBuyPoint;
    private static String BUY_POINT_TAG = "Buy Point Dialog";
    private IabManager iabManager;
    /**
     * Starts from the "current_point" intent extra and is replaced by the server value each time
     * getMyData succeeds.
     */
    private int currentPoint;
    /**
     * Set by the purchase event and cleared after the next successful getMyData, so a single
     * purchase triggers a single refresh of the points.
     */
    private boolean isBuyPoint = false;
    private String taikiComment = "";
    private int waitingKind;
    /**
     * Standby length taken from the picker key, multiplied by 60 * 1000 when the end time is
     * stored; 0 means the "logout" choice, and it stays 0 until a choice is made.
     */
    private int logoutValue;
    /**
     * Either "logout" or "wait", set in onSelected; null until the picker is used.
     */
    private String runflgValue;
    private TextView tvDescriptionContent;

    @Subscribe
    public void onGetPurchased(BuyPointEvent event) {
        isBuyPoint = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_call_waiting);
        applyStartAnimation();
        rootView = (RelativeLayout) findViewById(R.id.root_layout);
        initLoadingView(rootView);

        tvDescriptionContent = (TextView) findViewById(R.id.tv_description_content);
        tvDescriptionContent.setText(Html.fromHtml(getString(R.string.call_waiting_setting_description_content)));

        cbSettingCall = (CheckBox) findViewById(R.id.cb_setting_call);
        cbSettingVideo = (CheckBox) findViewById(R.id.cb_setting_video);
        etTaikiComment = (EditText) findViewById(R.id.edt_taikicomment);
        // Prefills the comment with the locally saved copy, which receiveDataResponse may later
        // replace with the server value.
        etTaikiComment.setText(Prefs.getInstance(this).getTaikiComment());
        btnUpdate = (Button) findViewById(R.id.btn_update);
        rlStandBy = findViewById(R.id.rl_stand_by);
        cbSettingCall.setOnClickListener(this);
        cbSettingVideo.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        rlStandBy.setOnClickListener(this);

        // The picker is filled from Define.CALL_WAITING_LIST and reports choices through
        // onSelected; its display text goes into tv_stand_by.
        callTimeForm = new FormButton(this, Define.CALL_WAITING_LIST);
        callTimeForm.setOnFormButtonSelectListener(this);
        callTimeForm.textView = (TextView) findViewById(R.id.tv_stand_by);
    }

    @Override
    public void initData() {
        initToolbar();
        loadArgument();
        initIAB();
        // Settings are fetched only when the network check reports a connection; otherwise the
        // loading indicator is dismissed and the fields keep their local values.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getAvailableCallTimes();
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
        // Registration here is matched by the unregister in onDestroy; it lets onGetPurchased
        // receive BuyPointEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        DeviceUtil.hideSoftKeyboard(this);
        return super.dispatchTouchEvent(motionEvent);
    }

    private void loadArgument() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            currentPoint = intent.getExtras().getInt("current_point");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBuyPoint) {
            getMyData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a settings request still in flight so its callbacks do not touch views of a
        // destroyed activity; billing resources are released the same way.
        if (callGetAvailbleTimes != null) {
            callGetAvailbleTimes.cancel();
            callGetAvailbleTimes = null;
        }
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void initToolbar() {
        getFateyToolbar()
                .showBackButton()
                .setTitleByString(getString(R.string.item_call_waiting_title))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        applyFinishAnimation();
                    }
                })
                .setTitleTextSize(getResources().getDimension(R.dimen.common_text_size_16sp));
    }

    /**
     * Reads the saved standby settings from the server. With no stored access token it stops after
     * hiding the loading indicator. Every failure path only hides the indicator.
     */
    private void getAvailableCallTimes() {
        showLoadingDialog(false);
        String accessToken = Prefs.getInstance(this).getAccessToken();

        if (accessToken == null) {
            hideLoadingDialog();
            return;
        }

        // The Call is kept so onDestroy can cancel it.
        callGetAvailbleTimes = ApiManager.getInstance(this).getAvailbleCallTimes(accessToken,
                new ApiHasTokenResponseCallback<ApiResponse<CallTimeData>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(ApiResponse<CallTimeData> response) {
                        hideLoadingDialog();
                        if (response == null) {
                            return;
                        }
                        receiveDataResponse(response.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        hideLoadingDialog();
                    }
                });
    }

    private void receiveDataResponse(CallTimeData data) {
        if (data == null) {
            return;
        }
        isCallAccepted = data.getVoice();
        isVidioAccepted = data.getTvPhone();
        cbSettingCall.setChecked(isCallAccepted);
        cbSettingVideo.setChecked(isVidioAccepted);

        // A comment from the server replaces the locally saved one only when it is non-empty.
        if (data.getTaikiComment() != null && !data.getTaikiComment().isEmpty()) {
            etTaikiComment.setText(data.getTaikiComment());
        }

        if (data.getAppeal() != null) {
            // The appeal value is turned into a string and used as the picker key to select the
            // matching list entry.
            callTimeForm.currentIndex = callTimeForm.getIndexForKey(data.getAppeal().toString());
            callTimeForm.update(callTimeForm.currentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_setting_call:
                // The flag is toggled and then written back to the checkbox, so the field and the
                // checkbox stay in step with each click.
                isCallAccepted = !isCallAccepted;
                cbSettingCall.setChecked(isCallAccepted);
                break;
            case R.id.cb_setting_video:
                isVidioAccepted = !isVidioAccepted;
                cbSettingVideo.setChecked(isVidioAccepted);
                break;
            case R.id.rl_stand_by:
                callTimeForm.showPicker(CALL_WAITING_TAG);
                break;
            case R.id.btn_update:
                preUpdatetimeCallWaiting();
                break;
        }
    }

    private void preUpdatetimeCallWaiting() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                updateTimeCallWaiting();
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Builds the waiting kind by subtracting from 3: with voice off and video on, 3 - 2 = 1. When
     * a duration is chosen (logoutValue not 0), a kind of 0 or an empty trimmed comment shows an
     * error and nothing is sent. Otherwise the points are checked first through getMyData. The
     * logout choice skips both checks and submits at once.
     */
    private void updateTimeCallWaiting() {
        showLoadingDialog(false);
        taikiComment = etTaikiComment.getText().toString().trim();
        // 3 = voice and video, 1 = video only, 2 = voice only, 0 = none
        waitingKind = 3;
        if (!isCallAccepted)
            waitingKind = waitingKind - 2;
        if (!isVidioAccepted)
            waitingKind = waitingKind - 1;
        if (logoutValue != 0) {
            if (waitingKind == 0) {
                // showMessageError hides the loading indicator that was shown above, so the screen
                // is not left blocked.
                showMessageError(getString(R.string.call_waiting_setting_call_error_setting));
            } else {
                if (taikiComment.isEmpty()) {
                    showMessageError(getString(R.string.call_waiting_setting_call_error_taikicomment_empty));
                    return;
                } else {
                    getMyData();
                }
            }
        } else {
            updateCallWaitingStatus();
        }
    }

    /**
     * Sends the run flag, duration, trimmed comment and waiting kind. On success it shows the
     * success dialog and saves the comment locally for the next time the screen opens.
     */
    private void updateCallWaitingStatus() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        // When the picker was never used, this matches logoutValue's default of 0, so the request
        // means logout.
        if (runflgValue == null) {
            runflgValue = "logout";
        }
        ApiManager.getInstance(this).updateCallsWaiting(accessToken,
                runflgValue,
                logoutValue,
                taikiComment,
                waitingKind,
                new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        hideLoadingDialog();
                        showDialogMessage(0, null);
                        // Saves the field text as it stands, not the trimmed taikiComment that was
                        // sent.
                        Prefs.getInstance(CallWaitingActivity.this).setTaikiComment(etTaikiComment.getText().toString());
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        hideLoadingDialog();
                        showDialogMessage(errorCode, errorMessage);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        hideLoadingDialog();
                    }
                });
    }

    @Override
    public void onSelected(String key, String value) {
        if (Integer.parseInt(key) == 0) {
            runflgValue = "logout";
            logoutValue = 0;
        } else {
            runflgValue = "wait";
            logoutValue = Integer.parseInt(key);
        }
    }

    private void showDialogMessage(int errorCode, String errorMessage) {
        // An error code of 0 means success and shows the fixed success text; any other code shows
        // the server's message.
        String message = errorCode == 0 ? getString(R.string.call_waiting_setting_call_update_successfully) : errorMessage;
        showDialogMessage(message, errorCode);
    }

    private void showDialogMessage(String message, final int requestCode) {
        hideLoadingDialog();
        final DialogMessage dialogMessage = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.close_dialog))
                .buttonYesText(null)
                .message(message)
                .build();
        dialogMessage.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onCancelClick() {
                // Only the success dialog finishes the screen: it returns waiting_kind to the
                // caller and stores when the standby ends. For example, logoutValue 30 adds 30 *
                // 60 * 1000 = 1,800,000 ms to now. For other codes, closing the dialog leaves the
                // screen open.
                if (requestCode == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("waiting_kind", waitingKind);
                    setResult(RESULT_OK, intent);
                    long mTimeCallWaiting = Calendar.getInstance().getTimeInMillis() + logoutValue * 60 * 1000;
                    Prefs.getInstance(CallWaitingActivity.this).setTimeCallWaiting(mTimeCallWaiting);

                    finish();
                    applyFinishAnimation();
                }
            }

            @Override
            public void onButtonYesClick() {

            }
        });
        // The dialog is shown only while the activity is still alive, because callbacks can arrive
        // after it has started closing.
        if (!isDestroyed() & !isFinishing()) {
            dialogMessage.show();
        }
    }

    private void showMessageError(String message) {
        hideLoadingDialog();
        final DialogMessage dialogMessage = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.ok))
                .buttonYesText(null)
                .message(message)
                .build();
        dialogMessage.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onButtonYesClick() {

            }
        });
        if (!isDestroyed() & !isFinishing()) {
            dialogMessage.show();
        }
    }

    private void showBuyPointDialog(String title, String content, String contentSubmit) {
        // Reuses a dialog already attached under BUY_POINT_TAG, so repeated point checks do not
        // stack several purchase dialogs.
        dialogBuyPoint = (DialogBuyPoint) getFragmentManager().findFragmentByTag(
                BUY_POINT_TAG);
        if (dialogBuyPoint == null) {
            dialogBuyPoint = DialogBuyPoint.newInstance(title, content, contentSubmit, false);
            dialogBuyPoint.setCallback(this);
            if (!isDestroyed() && !isFinishing()) {
                dialogBuyPoint.show(getFragmentManager(), BUY_POINT_TAG);
            }
        }
    }

    @Override
    public void getResult(PurchaseModel purchaseModel) {
        startQuickBuyPoint(purchaseModel);
    }

    private void initIAB() {
        // The billing manager's loading callbacks are routed to this activity's own indicator. A
        // finished purchase is only logged here; the points are refreshed through the event flag
        // and onBuyPointDialogOk.
        iabManager = new IabManager(this, false, new IabManagerCallBack() {
            @Override
            public void initIabFailure() {
                Log.d(CALL_WAITING_TAG, "initIabFailure");
            }

            @Override
            public void showLoadingDialog() {
                CallWaitingActivity.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                CallWaitingActivity.this.hideLoadingDialog();
            }

            @Override
            public void buyComplete(int point) {
                Log.d(CALL_WAITING_TAG, "buy point success - point : " + point);
            }
        });

        iabManager.setOnDialogOkListener(this);
    }

    private void startQuickBuyPoint(PurchaseModel purchaseModel) {
        if (iabManager != null) {
            iabManager.createNewPurchaseSession(purchaseModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 10001 are passed to the billing manager; super gets the
        // result only when the manager does not handle it.
        if (requestCode == 10001) {
            if (iabManager == null) return;
            if (!iabManager.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the user's current points, then runs checkCurrentPoint before clearing isBuyPoint. The
     * check therefore still sees the flag that was raised by a purchase. When the token is
     * reported invalid, the request is simply issued again.
     */
    private void getMyData() {
        showLoadingDialog(false);
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();
                if (response != null) {
                    currentPoint = response.getData().getPoint();
                    checkCurrentPoint();
                    isBuyPoint = false;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                getMyData();
            }
        });
    }

    /**
     * For example, 200 points is below 230: the purchase dialog opens, unless a purchase has just
     * been flagged, in which case nothing is sent. 230 or more submits the settings at once.
     */
    private void checkCurrentPoint() {
        if (currentPoint < MIN_POINT) {
            if (!isBuyPoint) {
                showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                        getResources().getString(R.string.buy_point_intro_content_2),
                        getResources().getString(R.string.do_not_buy_point_now));
            }
        } else {
            updateCallWaitingStatus();
        }
    }

    @Override
    public void onBuyPointDialogOk() {
        getMyData();
    }

    @Override
    public void onError() {

    }

}
