/*
 * Runs the login screen. The login button is enabled only while both the id and password fields
 * hold text, and the fields are pre-filled from saved preferences. A click checks the network and
 * requests an access token, then saves the returned user id, token and the typed credentials. It
 * then asks for the app config. After the config is handled, it reads the user's profile and opens
 * the main screen. A soft keyboard watcher tracks keyboard visibility so the toolbar back button
 * can close the keyboard before leaving. A touch-blocking overlay and progress bar cover the
 * screen while requests run.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.custom.view.SoftKeyboardStateWatcher;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.AuthenticationData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.concurrent.TimeUnit;

public class LoginFragment extends BaseStartFragment implements View.OnClickListener {
    private RelativeLayout rlLogin;
    private Button btnLogin;
    private FateyToolbar ftLogin;
    private ProgressBar pbLoading;
    private EditText etLoginId, etLoginPass;
    private View vPreventInteractView;

    /**
     * Set by the two text watchers from the current field contents. The login button is enabled
     * only when both flags are true.
     */
    private boolean hasLoginId = false;
    private boolean hasLoginPass = false;

    private String loginId;
    private String loginPass;

    /**
     * Starts at construction time, so a click within 450 ms of the fragment being created is also
     * ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    /**
     * Written by the keyboard listener below and read only by the toolbar back handler.
     */
    private boolean isKeyboardShow = false;

    private SoftKeyboardStateWatcher.SoftKeyboardStateListener softKeyboardStateListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            isKeyboardShow = true;
        }

        @Override
        public void onSoftKeyboardClosed() {
            isKeyboardShow = false;
        }
    };

    private TextWatcher loginIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the field itself rather than the editable. This also runs when initView fills
            // a saved id, so a pre-filled form updates the button state.
            hasLoginId = !StringUtil.isEmpty(etLoginId);
            checkEmptyLoginInput();
        }
    };

    private TextWatcher loginPassWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            hasLoginPass = !StringUtil.isEmpty(etLoginPass);
            checkEmptyLoginInput();
        }
    };

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new watcher is created on every resume. onStop removes this fragment's listener from
        // the current watcher.
        detectKeyboardVisit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop that happens before any resume has created the watcher.
        if (softKeyboardStateWatcher != null) {
            softKeyboardStateWatcher.removeSoftKeyboardStateListener(softKeyboardStateListener);
        }
    }

    @Override
    public void initView(View view) {
        initToolbar(view);
        rlLogin = view.findViewById(R.id.rlLogin);
        RelativeLayout rlLoginId = view.findViewById(R.id.rlLoginId);
        rlLoginId.setOnClickListener(this);
        RelativeLayout rlLoginPass = view.findViewById(R.id.rlLoginPass);
        rlLoginPass.setOnClickListener(this);

        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        // Starts disabled. The watchers enable it once both fields have text, including text set
        // from preferences below.
        btnLogin.setEnabled(false);

        etLoginId = view.findViewById(R.id.etLoginId);
        // The watcher is attached before setText so that a saved id counts toward enabling the
        // button.
        etLoginId.addTextChangedListener(loginIdWatcher);
        if (Prefs.getInstance(getContext()).getLoginId() != null) {
            etLoginId.setText(Prefs.getInstance(getContext()).getLoginId());
        }

        etLoginPass = view.findViewById(R.id.etLoginPass);
        etLoginPass.addTextChangedListener(loginPassWatcher);
        if (Prefs.getInstance(getContext()).getLoginPass() != null) {
            etLoginPass.setText(Prefs.getInstance(getContext()).getLoginPass());
        }

        pbLoading = view.findViewById(R.id.pbLoading);
        // The overlay and progress bar start hidden and are shown only while a request runs.
        pbLoading.setVisibility(View.GONE);

        vPreventInteractView = view.findViewById(R.id.vPreventInteractView);
        vPreventInteractView.setVisibility(View.GONE);
    }

    private void initToolbar(View view) {
        ftLogin = view.findViewById(R.id.ftLogin);
        ftLogin.setTitleByResId(R.string.toolbar_login)
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the keyboard is open it is hidden first. Both branches then perform
                        // the activity's normal back action.
                        if (isKeyboardShow) {
                            DeviceUtil.hideSoftKeyboard(getActivity());
                            // Give the keyboard time to close before leaving the screen
                            try {
                                TimeUnit.MILLISECONDS.sleep(300);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getActivity().onBackPressed();
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                });
    }

    @Override
    protected void afterHandleAppConfig() {
        // Runs after the app config step that receiveLoginResponse starts. It moves the flow on to
        // reading the user's profile.
        sendReadMyDataRequest();
    }

    @Override
    public void showLoadingDialog(boolean isRegister) {
        // The full-screen view is made visible to block touches on the form while loading. The
        // host activity is cast to RegisterActivity, so this fragment must live in that activity.
        vPreventInteractView.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        ((RegisterActivity) getActivity()).setLoading(true);
    }

    @Override
    protected void hideLoadingDialog() {
        vPreventInteractView.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        ((RegisterActivity) getActivity()).setLoading(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        // Ignore clicks that come too quickly after the previous one
        if (now - mLastClickTime < 450) {
            return;
        }
        // The time is updated only for accepted clicks. With clicks at 1000, 1300 and 1500 ms, the
        // second is dropped (300 < 450) and the third is accepted (1500 - 1000 = 500).
        mLastClickTime = now;
        switch (view.getId()) {
            case R.id.rlLoginId:
                rlLoginIdClick();
                break;
            case R.id.rlLoginPass:
                rlLoginPassClick();
                break;
            case R.id.btnLogin:
                btnLoginClick();
                break;
        }
    }

    private void rlLoginIdClick() {
        etLoginId.requestFocus();
        // Tapping anywhere on the id row focuses the field and asks the input method to show the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etLoginId, InputMethodManager.SHOW_IMPLICIT);
    }

    private void rlLoginPassClick() {
        // Does the same for the password row.
        etLoginPass.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etLoginPass, InputMethodManager.SHOW_IMPLICIT);
    }

    private void btnLoginClick() {
        // The keyboard is hidden before the request so the loading overlay is not covered.
        DeviceUtil.hideSoftKeyboard(getActivity());
        preSendLoginRequest();
    }

    private void detectKeyboardVisit() {
        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rlLogin);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(softKeyboardStateListener);
    }

    private void checkEmptyLoginInput() {
        if (hasLoginId && hasLoginPass) {
            // btnLogin is null only if a watcher fires before initView binds the button.
            if (btnLogin != null) {
                btnLogin.setEnabled(true);
            }
        } else {
            if (btnLogin != null) {
                btnLogin.setEnabled(false);
            }
        }
    }

    private void preSendLoginRequest() {
        // The request is sent only when the check reports a connection. When the network is
        // ignored, nothing happens and no overlay is shown.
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
        showLoadingDialog(false);
        // The values are kept in fields so that a successful response saves exactly the
        // credentials that were sent.
        loginId = StringUtil.getText(etLoginId);
        loginPass = StringUtil.getText(etLoginPass);
        ApiManager.getInstance(getContext()).createNewAccessToken(loginId, loginPass, "m",
                new ApiResponseCallback<ApiResponse<AuthenticationData>>() {
                    @Override
                    public void onSuccess(ApiResponse<AuthenticationData> response) {
                        // The overlay is not hidden here. It stays visible through the config step
                        // and the profile read until those callbacks hide it.
                        receiveLoginResponse(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Handles a transport-level failure. It shows a no-network dialog whose
                        // retry button calls sendLoginRequest directly, without a new network
                        // check.
                        hideLoadingDialog();
                        handleLoginRequestError();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        hideLoadingDialog();
                        // Every server error code and message ends in the same incorrect id or
                        // password dialog.
                        handleLoginErrorFromServer(errorCode, errorMessage);
                    }
                });
    }

    private void receiveLoginResponse(ApiResponse<AuthenticationData> response) {
        // If the fragment is detached, nothing is saved and the flow stops here.
        if (getContext() != null) {
            // The user id and token must be stored before requestAppConfig, because
            // sendReadMyDataRequest later reads the token from Prefs.
            Prefs.getInstance(getContext()).setUserId(response.getData().getUid());
            Prefs.getInstance(getContext()).setAccessToken(response.getData().getToken());
            // save loginId + loginPass for next time input
            Prefs.getInstance(getContext()).setLoginId(loginId);
            Prefs.getInstance(getContext()).setLoginPass(loginPass);
            // Continues to the app config step. Its completion leads to afterHandleAppConfig
            // above.
            requestAppConfig();
        }
    }

    private void handleLoginRequestError() {
        Utils.showCustomDialog(getContext(),
                getResources().getString(R.string.no_network_title),
                getResources().getString(R.string.no_network_message),
                getResources().getString(R.string.try_again),
                getResources().getString(R.string.close_dialog),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resends the request with the current field contents and shows the
                        // overlay again.
                        sendLoginRequest();
                    }
                }, null);
    }

    private void handleLoginErrorFromServer(int errorCode, String errorMessage) {
        // The code and message are not used. The user always sees the generic credentials error.
        showDialogIncorrectIdPass();
    }

    private void showDialogIncorrectIdPass() {
        Utils.showCustomDialog(getContext(),
                null,
                getResources().getString(R.string.error_incorrect_id_pass_login),
                getResources().getString(android.R.string.ok),
                null, null, null);
    }

    private void sendReadMyDataRequest() {
        // The token is read from Prefs on each call, so a call made from onAccessTokenInvalid uses
        // whatever token is stored at that moment.
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        ApiManager.getInstance(getContext()).readMyData(accessToken,
                new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MyData> response) {
                        // The overlay is hidden before the response is handled, because that
                        // handling may finish the activity.
                        hideLoadingDialog();
                        receiveReadMyDataResponse(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideLoadingDialog();
                        // A failed profile read still opens the main screen, but Define.myData is
                        // not updated.
                        showMainPageScreen();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        hideLoadingDialog();
                        showMainPageScreen();
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Sends the same request again without hiding the overlay.
                        sendReadMyDataRequest();
                    }
                });
    }

    private void receiveReadMyDataResponse(ApiResponse<MyData> response) {
        // Stored in a static field before the context check, so it is set even when the fragment
        // is detached.
        Define.myData = response.getData();
        if (getContext() != null) {
            // The handle and channel are saved only while attached. The main screen opens only in
            // that case.
            Prefs.getInstance(getContext()).setHandle(response.getData().getHandle());
            Prefs.getInstance(getContext()).setWSChannel(response.getData().getWsChannel());
            showMainPageScreen();
        }
    }

    private void showMainPageScreen() {
        Intent intent = getActivity().getIntent();
        // The int extra "data" selects the exit path, and the default of 1 applies when the value
        // is not an int. For code 3, the activity finishes without starting MainActivity or
        // setting a result. Any other code, or no extra at all, starts MainActivity, sets
        // RESULT_OK and then finishes.
        if (intent != null && intent.hasExtra("data")) {
            int code = intent.getIntExtra("data", 1);
            if (code == 3) {
                getActivity().finish();
                return;
            }
        }
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
