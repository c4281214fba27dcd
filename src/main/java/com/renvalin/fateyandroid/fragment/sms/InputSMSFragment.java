/*
 * Collects a phone number, checks it locally, then runs two requests one after another: a phone
 * check and, if that succeeds, the creation of a verification code. The key returned by the second
 * request is passed with the number to ConfirmSMSFragment. The confirm button is disabled on tap,
 * which blocks repeat submits, and the branches that end without navigating turn it back on. Both
 * requests are stored in callRequest so that onDestroy can cancel them, and the host must be a
 * FreePointSMSActivity, which supplies the loading dialog.
 */
package com.renvalin.fateyandroid.fragment.sms;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FreePointSMSActivity;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.JsonResponseCallback;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.JsonUtil;
import com.renvalin.fateyandroid.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;

public class InputSMSFragment extends BaseSupportFragment implements View.OnClickListener {
    /**
     * Assigned in onAttach by casting the context, so attaching to any other activity type throws
     * ClassCastException.
     */
    private FreePointSMSActivity mActivity;
    private EditText inputPhone;
    private Button confirm;
    /**
     * Holds only the latest request, because the verification request overwrites the phone-check
     * request.
     */
    private Call callRequest;

    public static InputSMSFragment newInstance() {
        return new InputSMSFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_sms, container, false);
    }

    @Override
    public void initView(View view) {
        confirm = view.findViewById(R.id.confirm_sms);
        confirm.setOnClickListener(this);
        inputPhone = view.findViewById(R.id.edPhoneInput);
        TextView tvIntro = view.findViewById(R.id.tvIntroInputPhone);
        tvIntro.setText(Html.fromHtml(getString(R.string.sms_auth_guide_1st_lbl)));
    }

    @Override
    public void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FreePointSMSActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_sms:
                // Disabled before validation so fast repeated taps cannot start parallel requests.
                confirm.setEnabled(false);
                final String number = inputPhone.getText().toString();
                // An invalid non-empty number shows an error dialog and re-enables the button only
                // when the dialog's positive button is clicked. An empty field re-enables the
                // button at once, with no dialog.
                if (!Utils.isValidPhoneNumber(number)) {
                    if (!TextUtils.isEmpty(number)) {
                        Utils.showCustomDialog(mActivity, getString(R.string.sms_auth_error_1), null, getString(android.R.string.yes), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirm.setEnabled(true);
                            }
                        }, null);
                    } else {
                        confirm.setEnabled(true);
                    }
                    return;
                }

                // No request is sent until connectivity is confirmed; if the user ignores the
                // network prompt, the button comes back and nothing is sent.
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        checkPhoneNumber(number);
                    }

                    @Override
                    public void networkIgnored() {
                        confirm.setEnabled(true);
                    }
                });
                break;
        }
    }

    /**
     * Hides the keyboard and sends the phone check; success chains into createNewVerification, and
     * either failure callback re-enables the button and hides the loading dialog.
     */
    private void checkPhoneNumber(final String number) {
        DeviceUtil.hideSoftKeyboard(mActivity);
        // This empty check returns before the loading dialog is shown, so no dialog needs hiding
        // on this path.
        if (TextUtils.isEmpty(number)) {
            confirm.setEnabled(true);
            return;
        }

        mActivity.showLoadingDialog(true);
        callRequest = ApiManager.getInstance(getContext()).checkPhone(number, new ApiResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                // Connectivity is checked again before the second request. The loading dialog
                // stays up until the verification callbacks run, unless the prompt is ignored.
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        createNewVerification(number);
                    }

                    @Override
                    public void networkIgnored() {
                        confirm.setEnabled(true);
                        mActivity.hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                confirm.setEnabled(true);
                mActivity.hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                confirm.setEnabled(true);
                mActivity.hideLoadingDialog();
                // Server code 9 gets its own message; every other code falls back to the same
                // message used for a locally rejected number.
                if (code == 9) {
                    Utils.showCustomDialog(mActivity, getString(R.string.sms_auth_error_9), null, getString(android.R.string.yes), null, null, null);
                } else {
                    Utils.showCustomDialog(mActivity, getString(R.string.sms_auth_error_1), null, getString(android.R.string.yes), null, null, null);
                }
            }
        });
    }

    /**
     * Sends the request that creates a verification code. On success it extracts the key from the
     * JSON, and only a non-empty key moves on to the confirmation screen.
     */
    private void createNewVerification(final String number) {
        DeviceUtil.hideSoftKeyboard(mActivity);
        showLoadingDialog(true);
        callRequest = ApiManager.getInstance(getContext()).createNewVerificationCode(number, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mActivity.hideLoadingDialog();
                String key = JsonUtil.getAuthenKeyResponse(response);
                // With no usable key the user stays on this screen with the button enabled again,
                // and no error dialog is shown.
                if (TextUtils.isEmpty(key)) {
                    confirm.setEnabled(true);
                    return;
                }
                // Replaces the content of R.id.rlFreeSMS and adds this step to the back stack, so
                // Back returns here; the confirm button is left disabled on this path.
                FragmentUtil.replaceFragment_BackStack_Animation(getActivity(), R.id.rlFreeSMS, ConfirmSMSFragment.newInstance(key, number));

            }

            @Override
            public void onError(Throwable error) {
                confirm.setEnabled(true);
                mActivity.hideLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                confirm.setEnabled(true);
                mActivity.hideLoadingDialog();
                // Uses the same code-9 mapping as the phone-check error handler.
                if (code == 9) {
                    Utils.showCustomDialog(mActivity, getString(R.string.sms_auth_error_9), null, getString(android.R.string.yes), null, null, null);
                } else {
                    Utils.showCustomDialog(mActivity, getString(R.string.sms_auth_error_1), null, getString(android.R.string.yes), null, null, null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels whichever request was stored last when the fragment is destroyed.
        if (callRequest != null) {
            callRequest.cancel();
        }
        super.onDestroy();
    }
}
