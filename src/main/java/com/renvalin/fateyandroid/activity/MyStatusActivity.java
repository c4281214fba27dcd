/*
 * Lets the user edit a short status text, shows how many of the 50 allowed characters remain, and
 * posts the text to the server. initView binds the views and toolbar, and initData fills the field
 * from Prefs and attaches a watcher that keeps the counter current. Tapping the tweet text runs a
 * debounce; prePostStatus then cleans and caps the text and checks the network before postStatus
 * sends it. On success the text is saved in Prefs, result code 1005 is set and the screen closes;
 * on failure an error label appears and the screen stays open. Every touch event hides the soft
 * keyboard before it is dispatched.
 */
package com.renvalin.fateyandroid.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;

public class MyStatusActivity extends BaseAppCompatActivity {
    /**
     * Used both for the remaining-character counter and for truncating the text before sending;
     * nothing in this class keeps the counter from going below zero.
     */
    private static final int MAX_CHARACTERS = 50;
    private FateyToolbar toolbar;
    private EditText etMyStt;
    private TextView tvError;
    private TextView tvRemainChars;
    private TextView tvDoTweet;
    /**
     * Starts at construction time, so a tap within 300 ms of the activity being created is also
     * treated as a duplicate.
     */
    private long lastClickTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the activity is torn down, after the base class has run its
        // own teardown.
        onBack();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base implementation runs first, then the keyboard is hidden.
        onBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_status);
        toolbar = findViewById(R.id.toolbar_layout);
        etMyStt = findViewById(R.id.et_my_status);
        tvError = findViewById(R.id.tv_error);
        tvRemainChars = findViewById(R.id.tv_remain_characters);
        tvDoTweet = findViewById(R.id.tv_do_tweet);
        setupToolbar();
    }

    @Override
    public void initData() {
        // A null or empty saved status leaves the field blank.
        String myStatus = Prefs.getInstance(MyStatusActivity.this).getMyStatus();
        if (myStatus != null && !myStatus.isEmpty()) {
            etMyStt.setText(myStatus);
        }

        // Sets the counter once for the restored text; for example, a saved status of 12
        // characters shows 38 in the format string.
        tvRemainChars.setText(String.format(getResources().getString(R.string.remain_characters_format),
                MAX_CHARACTERS - etMyStt.getText().length()));

        // The watcher is attached after the restored text is set, so the line above is the only
        // counter update for that initial text.
        etMyStt.addTextChangedListener(etMySttTextWatcher);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch, including taps into the edit field itself, and then dispatches
        // normally.
        DeviceUtil.hideSoftKeyboard(this);
        return super.dispatchTouchEvent(ev);
    }

    private void setupToolbar() {
        // The toolbar has no back button; its right-hand text hides the keyboard and closes the
        // screen without posting anything.
        toolbar.setTitleByString(getResources().getString(R.string.do_tweet))
                .hideBackButton()
                .showTextRight()
                .setTextRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtil.hideSoftKeyboard(MyStatusActivity.this);
                        finish();
                    }
                });

        tvDoTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is ignored here; text made only of spaces or line
                // breaks passes and becomes an empty string in prePostStatus.
                if (TextUtils.isEmpty(etMyStt.getText().toString())) {
                    return;
                }
                // A second tap less than 300 ms after the last accepted one does nothing.
                if (avoidDuplicateClick()) {
                    return;
                }
                prePostStatus(etMyStt.getText().toString());
            }
        });
    }

    private TextWatcher etMySttTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes from the field's full current length on every edit.
            tvRemainChars.setText(String.format(getResources().getString(R.string.remain_characters_format),
                    MAX_CHARACTERS - etMyStt.getText().length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void onBack() {
        DeviceUtil.hideSoftKeyboard(this);
    }

    private void prePostStatus(String status) {
        showLoadingDialog(false);
        // Strip line breaks and cap the status at the maximum length
        String toSendStt = status.replaceAll("[\\r\\n]+", "").trim();
        // The cap is applied after line breaks are removed and the text is trimmed; for example,
        // 60 characters left after cleaning are cut to the first 50.
        if (toSendStt.length() > MAX_CHARACTERS) {
            toSendStt = toSendStt.substring(0, MAX_CHARACTERS);
        }
        final String finalToSendStt = toSendStt;
        // If the network check is declined, only the loading dialog is hidden and nothing is sent.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                postStatus(finalToSendStt);
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    private void postStatus(final String status) {
        String accessToken = Prefs.getInstance(MyStatusActivity.this).getAccessToken();
        // With no stored access token the request is dropped and only the dialog is hidden.
        if (accessToken == null) {
            hideLoadingDialog();
            return;
        }
        ApiManager.getInstance(MyStatusActivity.this).postMyStatus(accessToken, status, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                // Calls postStatus again with the same text, which reads the access token from
                // Prefs again.
                postStatus(status);
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> responseData) {
                // Saves the cleaned and truncated text, so the next time the screen opens it shows
                // exactly what was sent.
                Prefs.getInstance(MyStatusActivity.this).setMyStatus(status);
                hideLoadingDialog();
                tvError.setVisibility(View.INVISIBLE);
                // Result code 1005 tells the calling screen that the status was updated.
                setResult(1005);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // Both error paths keep the screen open with the error label visible, so the user
                // can tap again.
                tvError.setVisibility(View.VISIBLE);
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                tvError.setVisibility(View.VISIBLE);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Returns true while less than 300 ms have passed since the last accepted tap. Only accepted
     * taps move lastClickTime; for example, after an accepted tap at 0 ms, a tap at 200 ms is
     * rejected and one at 350 ms is accepted.
     */
    private boolean avoidDuplicateClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 300L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
