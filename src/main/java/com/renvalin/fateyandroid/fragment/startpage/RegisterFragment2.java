/*
 * Builds the second registration page, where a new member can fill in optional profile details
 * before the member account is created. Saving or skipping checks the network and then sends the
 * creation request using the parameters passed in by the first page. On success, login data is
 * stored and an optional picture is uploaded. The chain then reaches app configuration, reading
 * the member's own data and opening MainActivity. Saving also sends the chosen profile fields
 * right after creation, so that update runs alongside the picture and config chain. Whichever
 * branch calls showMainPageScreen first finishes the host, and the isFinishing guard turns later
 * calls into no-ops.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.model.FormButton;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.custom.view.FateyToolbar;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.NewMaleMemberAuthenData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Define;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegisterFragment2 extends BaseStartFragment implements View.OnClickListener {

    private View btnBack;

    /**
     * Passed as the picture kind to addMyPicture for the avatar upload.
     */
    private static final Integer PICKIND = 2;
    /**
     * Each picker is built in onCreate from a fixed option list, and its textView is attached in
     * initView, so both must run before a picker is shown or read.
     */
    private FormButton bloodForm;
    private FormButton jobForm;
    private FormButton typeForm;
    private FormButton styleForm;
    private FormButton freeTimeForm;
    private EditText edtHitokoto;
    private FateyToolbar sptRegisterToolbar;
    private ProgressBar pbLoading;
    /**
     * Shown and hidden together with pbLoading by the loading overrides below, as an overlay
     * during requests.
     */
    private View vPreventInteractView;

    /**
     * Optional; when null, the server error codes handled in handleCreateMaleMemberErrorFromServer
     * neither notify anyone nor leave this page.
     */
    private CreateMemberListener createMemberListener;
    /**
     * Base64 text of the avatar picture; null means no picture upload step after creation.
     */
    private String avatarBitmapBase64;

    public void setCreateMemberListener(CreateMemberListener createMemberListener) {
        this.createMemberListener = createMemberListener;
    }

    /**
     * Receives the server response code when creation fails with one of the codes listed in
     * handleCreateMaleMemberErrorFromServer, just before this page is popped.
     */
    public interface CreateMemberListener {
        void onCreateMemberResponse(int responseCode);
    }

    private static final String ARG_PARAMS = "create_member_params";
    /**
     * Sent as the creation request body, read back for loginid and loginpass after success, and
     * gains tracker keys in sendCreateMaleMemberRequest.
     */
    private Map<String, Object> createMemberParams;


    /**
     * The map is the caller's own object and gets tracker keys added to it. It is kept in the
     * arguments too, so a fragment that the system creates anew gets it in onCreate. The picture
     * is held in its field only, as it can be too large for the saved state; a fragment created
     * anew registers without it.
     */
    public static RegisterFragment2 newInstance(
            Map<String, Object> createMemberParams, String avatarBitmapBase64) {
        RegisterFragment2 registerFragment2 = new RegisterFragment2();
        registerFragment2.createMemberParams = createMemberParams;
        registerFragment2.avatarBitmapBase64 = avatarBitmapBase64;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAMS, (Serializable) createMemberParams);
        registerFragment2.setArguments(args);
        return registerFragment2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field with the map held in the arguments, so a recreated fragment still has
        // the parameters; without arguments the value from newInstance stays.
        if (getArguments() != null) {
            createMemberParams = (Map<String, Object>) getArguments().getSerializable(ARG_PARAMS);
        }
        // Pickers need a Context, so they are created here rather than in newInstance, where the
        // fragment is not yet attached.
        bloodForm = new FormButton(getContext(), Define.UserProfile.BLOOD_GROUP_LIST);
        jobForm = new FormButton(getContext(), Define.UserProfile.JOB_LIST);
        typeForm = new FormButton(getContext(), Define.UserProfile.TYPE_LIST);
        styleForm = new FormButton(getContext(), Define.UserProfile.STYLE_LIST);
        freeTimeForm = new FormButton(getContext(), Define.UserProfile.FREE_TIME_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initData() {

    }

    /**
     * Wires each row layout to this fragment's onClick and hands each picker the TextView it shows
     * its choice in; the loading overlay starts hidden.
     */
    @Override
    public void initView(View view) {
        sptRegisterToolbar = view.findViewById(R.id.sptRegisterToolbar);
        initToolbar();
        btnBack = view.findViewById(R.id.ivBack);
        //bloodForm
        bloodForm.textView = view.findViewById(R.id.tv_blood_group);
        View v = view.findViewById(R.id.blood_group_layout);
        v.setOnClickListener(this);
        //jobForm
        jobForm.textView = view.findViewById(R.id.tv_job);
        v = view.findViewById(R.id.job_layout);
        v.setOnClickListener(this);
        //typeForm
        typeForm.textView = view.findViewById(R.id.tv_type);
        v = view.findViewById(R.id.type_layout);
        v.setOnClickListener(this);
        //styleForm
        styleForm.textView = view.findViewById(R.id.tv_style);
        v = view.findViewById(R.id.style_layout);
        v.setOnClickListener(this);
        //freeTimeForm
        freeTimeForm.textView = view.findViewById(R.id.tv_free_time);
        v = view.findViewById(R.id.free_time_layout);
        v.setOnClickListener(this);
        //edtHitokoto
        edtHitokoto = view.findViewById(R.id.edt_hitokoto);
        v = view.findViewById(R.id.btn_save);
        v.setOnClickListener(this);
        pbLoading = view.findViewById(R.id.pbLoading);
        vPreventInteractView = view.findViewById(R.id.vPreventInteractView);
        pbLoading.setVisibility(View.GONE);
        vPreventInteractView.setVisibility(View.GONE);
    }

    /**
     * The back button hides the keyboard before going back; the skip button creates the member
     * without sending the profile fields.
     */
    private void initToolbar() {
        sptRegisterToolbar.setTitleByResId(R.string.title_register)
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtil.hideSoftKeyboard(getActivity());
                        getActivity().onBackPressed();
                    }
                })
                .showSkipButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false means no doUpdateMyDataToServer after creation, so picker and text
                        // choices on this page are dropped.
                        preSendCreateMaleMemberRequest(false);
                    }
                });
    }

    //=============================
    // region read my data
    //=============================
    private void sendReadMyDataRequest() {
        // The overlay stays up through token retries, since onAccessTokenInvalid resends without
        // hiding it.
        showLoadingDialog(false);
        String accessToken = Prefs
                .getInstance(getContext())
                .getAccessToken();
        ApiManager apiManager = ApiManager.getInstance(getContext());
        // Every outcome except onAccessTokenInvalid ends on the main screen, so a failed read does
        // not block entering the app.
        apiManager.readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();
                receiveReadMyDataResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
                showMainPageScreen();
            }

            @Override
            public void onErrorFromServer(int responseCode, String errorMsg) {
                hideLoadingDialog();
                showMainPageScreen();
            }

            @Override
            public void onAccessTokenInvalid() {
                // Resends the same request with the token read anew from Prefs; there is no retry
                // limit.
                sendReadMyDataRequest();
            }
        });
    }

    private void receiveReadMyDataResponse(ApiResponse<MyData> response) {
        // Define.myData is stored before the context check, so the global holds the new data even
        // if the fragment was detached.
        Define.myData = response.getData();
        // Without a context Prefs cannot be reached, and the flow stops here without opening the
        // main screen.
        if (getContext() != null) {
            Prefs
                    .getInstance(getContext())
                    .setHandle(response.getData().getHandle());
            Prefs
                    .getInstance(getContext())
                    .setWSChannel(response.getData().getWsChannel());
            showMainPageScreen();
        }
    }

    /**
     * end region read my data
     */

    @Override
    public void onClick(View v) {
        // Only the save button and the five picker rows are registered with this listener in
        // initView.
        switch (v.getId()) {
            case R.id.btn_save:
                // true makes the creation success handler also send the profile fields from this
                // page.
                preSendCreateMaleMemberRequest(true);
                break;
            case R.id.blood_group_layout:
                bloodForm.showPicker("bloodForm");
                break;
            case R.id.job_layout:
                jobForm.showPicker("jobForm");
                break;
            case R.id.type_layout:
                typeForm.showPicker("typeForm");
                break;
            case R.id.style_layout:
                styleForm.showPicker("styleForm");
                break;
            case R.id.free_time_layout:
                freeTimeForm.showPicker("freeTimeForm");
                break;
        }
    }

    //=============================
    // region update my data
    //=============================
    private void doUpdateMyDataToServer() {
        // Only fields the member actually filled in are sent. For example, a blood group choice
        // with blank text gives a map holding just "blood" with its parsed key.
        Map<String, Object> params = new HashMap<>();
        if (!edtHitokoto.getText().toString().trim().isEmpty())
            params.put("hitokoto", edtHitokoto.getText().toString().trim());
        try {
            // A currentIndex below zero means nothing was picked. A key that does not parse jumps
            // to the catch, keeping earlier entries and dropping later ones.
            if (bloodForm.currentIndex >= 0)
                params.put("blood", Integer.parseInt(bloodForm.getCurrentKey()));
            if (jobForm.currentIndex >= 0)
                params.put("job", Integer.parseInt(jobForm.getCurrentKey()));
            if (typeForm.currentIndex >= 0)
                params.put("opt2", Integer.parseInt(typeForm.getCurrentKey()));
            if (styleForm.currentIndex >= 0)
                params.put("opt3", Integer.parseInt(styleForm.getCurrentKey()));
            if (freeTimeForm.currentIndex >= 0)
                params.put("opt6", Integer.parseInt(freeTimeForm.getCurrentKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing filled in, no request is made and the main screen opens at once.
        if (params.isEmpty()) {
            // show Main screen
            showMainPageScreen();
        } else {
            showLoadingDialog(false);
            String accessToken = Prefs
                    .getInstance(getContext())
                    .getAccessToken();
            ApiManager.getInstance(getContext())
                    .updateMyData(accessToken, params, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                        @Override
                        public void onSuccess(ApiResponse<ResponseData> response) {
                            hideLoadingDialog();
                            // Code 0 selects the success message, and closing that dialog opens
                            // the main screen.
                            showDialogMessage(0);
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoadingDialog();
                            showMainPageScreen();
                        }

                        @Override
                        public void onErrorFromServer(int responseCode, String errorMsg) {
                            hideLoadingDialog();
                            Log.d("onErrorFromServer", "errorCode = " + responseCode);
                            // Closing a dialog with a nonzero code does not navigate, so the
                            // member stays on this page.
                            showDialogMessage(responseCode);
                        }

                        @Override
                        public void onAccessTokenInvalid() {
                            // Retries with the token read anew from Prefs, rebuilding the map from
                            // the current form state.
                            doUpdateMyDataToServer();
                        }
                    });
        }
    }

    /**
     * end region update my data
     */

    //=============================
    // region create new user
    //=============================
    private void preSendCreateMaleMemberRequest(final boolean isUpdate) {
        // Creation is sent only once the network check reports a connection; if ignored, the
        // overlay is hidden and nothing is sent.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendCreateMaleMemberRequest(isUpdate);
            }

            @Override
            public void networkIgnored() {
                hideLoadingDialog();
            }
        });
    }

    private void sendCreateMaleMemberRequest(final boolean isUpdate) {
        // Tracker keys are added only when both token and ad id are stored and the tracker name is
        // not "Organic". Re-sending after an error overwrites the same keys.
        showLoadingDialog(false);

        String adjustTrackerToken = Prefs.getInstance(getActivity()).getAdjustTrackerToken();
        String adjustTrackerName = Prefs.getInstance(getActivity()).getAdjustTrackerName();
        String adjustAdid = Prefs.getInstance(getActivity()).getAdjustAdid();

        if (adjustTrackerToken != null && adjustAdid != null) {
            if (!"Organic".equals(adjustTrackerName)) {
                createMemberParams.put("tracker", adjustTrackerToken);
                createMemberParams.put("idfa", adjustAdid);
            }
        }

        // The creation call takes no access token, and its callback has no token-invalid case,
        // because the token only exists after this succeeds.
        ApiManager.getInstance(getContext()).createMaleMember(
                createMemberParams,
                new ApiResponseCallback<ApiResponse<NewMaleMemberAuthenData>>() {
                    @Override
                    public void onSuccess(ApiResponse<NewMaleMemberAuthenData> response) {
                        receiveCreateMaleMemberResponse(response);
                        // The profile update starts right after receiveCreateMaleMemberResponse
                        // has stored the new access token, which the update reads from Prefs.
                        if (isUpdate) {
                            doUpdateMyDataToServer();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        // Network failures and unlisted server codes both lead to the retry
                        // dialog.
                        handleCreateMaleMemberRequestError(isUpdate);
                    }

                    @Override
                    public void onErrorFromServer(int responseCode, String errorMsg) {
                        hideLoadingDialog();
                        handleCreateMaleMemberErrorFromServer(responseCode, isUpdate);
                    }
                }
        );
    }

    private void receiveCreateMaleMemberResponse(ApiResponse<NewMaleMemberAuthenData> response) {
        // Stores uid, token, credentials, adult flag and app flag before any follow-up call,
        // because the picture upload and config steps read the token from Prefs.
        if (getContext() != null) {
            Utils.trackingRegistration();

            Prefs
                    .getInstance(getContext())
                    .setUserId(response.getData().getUid());
            Prefs
                    .getInstance(getContext())
                    .setAccessToken(response.getData().getToken());
            // loginid and loginpass must be present in createMemberParams; a missing key makes
            // toString throw NullPointerException.
            Prefs
                    .getInstance(getContext())
                    .setLoginId(createMemberParams.get("loginid").toString());
            Prefs
                    .getInstance(getContext())
                    .setLoginPass(createMemberParams.get("loginpass").toString());
            Prefs
                    .getInstance(getContext())
                    .setAdult(response.getData().isAdult());
            Prefs.getInstance(getContext())
                    .setAppFlag(response.getData().getAppFlag());

            // A picture upload result of any kind leads on to requestAppConfig, so the chain
            // continues even if the upload fails.
            if (avatarBitmapBase64 != null) {
                // 画像をアップデートする
                doUpdatePicturesToServer(avatarBitmapBase64);
            } else {
                // アプリの設定情報を取得する
                requestAppConfig();
            }
        }
    }

    private void handleCreateMaleMemberRequestError(final boolean isUpdate) {
        // The retry button resends creation directly, skipping the network check. The close button
        // is passed null and leaves the member on this page.
        Utils.showCustomDialog(
                getContext(),
                getResources().getString(R.string.no_network_title),
                getResources().getString(R.string.no_network_message),
                getResources().getString(R.string.try_again),
                getResources().getString(R.string.close_dialog),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendCreateMaleMemberRequest(isUpdate);
                    }
                },
                null
        );
    }

    private void handleCreateMaleMemberErrorFromServer(int responseCode, final boolean isUpdate) {
        RLog.e("handleCreateMaleMemberErrorFromServer responseCode : " + responseCode);
        // These codes go to the listener, which then pops this page. Any other code is treated
        // like a network failure and offers a retry.
        switch (responseCode) {
            case 9:
            case 80:
            case 81:
            case 82:
            case 84:
                // getActivity() is not checked for null here, so this assumes the fragment is
                // still attached when the callback arrives.
                if (createMemberListener != null) {
                    createMemberListener.onCreateMemberResponse(responseCode);
                    getActivity().onBackPressed();
                }
                break;
            default:
                handleCreateMaleMemberRequestError(isUpdate);
                break;
        }
    }

    /**
     * end region create new user
     */

    /**
     * region update user picture
     */

    private void doUpdatePicturesToServer(final String pictureString) {
        String accessToken = Prefs
                .getInstance(getContext())
                .getAccessToken();
        // Success, network error and server error all continue to requestAppConfig; only an
        // invalid token repeats the upload, with no retry limit.
        ApiManager
                .getInstance(getContext())
                .addMyPicture(
                        accessToken,
                        pictureString,
                        PICKIND,
                        new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                            @Override
                            public void onSuccess(ApiResponse<ResponseData> response) {
                                requestAppConfig();
                            }

                            @Override
                            public void onError(Throwable e) {
                                requestAppConfig();
                            }

                            @Override
                            public void onErrorFromServer(int responseCode, String errorMsg) {
                                requestAppConfig();
                            }

                            @Override
                            public void onAccessTokenInvalid() {
                                doUpdatePicturesToServer(pictureString);
                            }
                        });
    }

    /**
     * end region update my picture
     */

    @Override
    public void showLoadingDialog(boolean isCancelable) {
        // The isCancelable flag is not used; the overlay and spinner show the same way either way.
        vPreventInteractView.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoadingDialog() {
        vPreventInteractView.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
    }

    private void showDialogMessage(int responseCode) {
        // Maps a profile update result code to a message. Code 0 and any unlisted code give the
        // success text, while 80, 81, 82 and 9 have their own texts.
        String message;
        switch (responseCode) {
            case 0:
                message = getString(R.string.profile_update_successfully);
                break;
            case 80:
                message = getString(R.string.profile_update_error_80);
                break;
            case 81:
                message = getString(R.string.profile_update_error_81);
                break;
            case 82:
                message = getString(R.string.profile_update_error_82);
                break;
            case 9:
                message = getString(R.string.profile_update_error_9);
                break;
            default:
                message = getString(R.string.profile_update_successfully);
        }
        showDialogMessage(message, responseCode);
    }

    private void showDialogMessage(String msg, final int requestCode) {
        hideLoadingDialog();
        // Skips the dialog when the host is gone or closing, which can happen if another branch of
        // the chain already opened the main screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogMessage dialog = new DialogMessage.Builder(getActivity())
                .buttonNoText(getString(R.string.close_dialog))
                .buttonYesText(null)
                .message(msg)
                .build();
        dialog.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onButtonYesClick() {

            }

            @Override
            public void onCancelClick() {
                // Only the success dialog, built with code 0, leads on to the main screen when
                // closed.
                if (requestCode == 0) {
                    showMainPageScreen();
                }
            }
        });
        dialog.show();
    }

    /**
     * Continues registration by reading the member's own data; every outcome of that request,
     * except a token retry, ends on the main screen.
     */
    @Override
    protected void afterHandleAppConfig() {
        // 自分のプロファイルを取得する
        sendReadMyDataRequest();
    }

    private void showMainPageScreen() {
        // Guards against a detached fragment or a host already finishing, so the main screen is
        // opened at most once per host.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // A local broadcast with this action, sent before MainActivity starts, lets receivers
        // registered for it within the app react.
        intent.setAction("app.fatey.action.go.destroy");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        startActivity(new Intent(getActivity(), MainActivity.class));
        // RESULT_OK is set before finish so the host's caller receives it as the result.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
