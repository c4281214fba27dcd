/*
 * Second step of the SMS free-point flow: the user types the received code, which is sent together
 * with the authkey passed in through the arguments. Both network calls disable the next button
 * while they run and re-enable it on failure, so a code cannot be submitted twice. A successful
 * check records the result in Prefs and replaces the screen with FinishSMSFragment. Retry asks the
 * server for a new code for the same phone number and swaps in the authkey it returns; callRequest
 * tracks the latest call for cancellation in onDestroy.
 */
package com.renvalin.fateyandroid.fragment.sms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FreePointSMSActivity;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.JsonResponseCallback;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.JsonUtil;
import com.renvalin.fateyandroid.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;

public class ConfirmSMSFragment extends BaseSupportFragment
        implements View.OnClickListener {

    private FreePointSMSActivity mActivity;
    private Button next;
    private EditText verifyCode;
    /**
     * Pairs the typed code with its server-side request; set from the arguments in initData and
     * replaced by each resend's response.
     */
    private String authkey = "";
    private String phoneNumber = "";

    /**
     * Each new request overwrites this, so onDestroy can cancel only the most recent one.
     */
    private Call callRequest;

    public static ConfirmSMSFragment newInstance(String authkey, String telephone) {
        Bundle bundle = new Bundle();
        bundle.putString("authkey", authkey);
        bundle.putString("telephone", telephone);
        ConfirmSMSFragment fragment = new ConfirmSMSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_sms, container, false);
    }

    @Override
    public void initView(View view) {

        next = (Button) view.findViewById(R.id.confirm_sms_next);
        next.setOnClickListener(this);

        view.findViewById(R.id.confirm_sms_retry).setOnClickListener(this);
        verifyCode = view.findViewById(R.id.edVerifyCode);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // newInstance always puts both keys, so these arguments are present when the fragment is
        // created through it.
        authkey = bundle.getString("authkey");
        phoneNumber = bundle.getString("telephone");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FreePointSMSActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_sms_next:
                // Disabled before any check; each path that does not move on re-enables it: the
                // empty-code dialog's button, an ignored network check, or a failed request.
                next.setEnabled(false);
                final String code = verifyCode.getText().toString();
                // For empty input the button comes back only when the dialog's yes button is
                // pressed.
                if (TextUtils.isEmpty(code)) {
                    Utils.showCustomDialog(mActivity,
                            getString(R.string.msg_auth_phone_empty),
                            null,
                            getString(android.R.string.yes),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    next.setEnabled(true);
                                }
                            },
                            null);
                    return;
                }
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        changeVerifiction(code);
                    }

                    @Override
                    public void networkIgnored() {
                        next.setEnabled(true);
                    }
                });
                break;

            case R.id.confirm_sms_retry:
                // Retry is not gated by the network check and leaves the typed code in place.
                createNewVerification();
                break;
        }
    }


    /**
     * Hides the keyboard and shows the loading dialog before sending. Success marks the SMS free
     * point as obtained in Prefs, then puts FinishSMSFragment in rlFreeSMS on the back stack;
     * every failure re-enables next and shows a dialog.
     */
    private void changeVerifiction(String code) {

        DeviceUtil.hideSoftKeyboard(mActivity);

        // Sends nothing if there is no authkey, for example after a resend returned no key.
        if (TextUtils.isEmpty(authkey) || TextUtils.isEmpty(code)) {
            next.setEnabled(true);
            return;
        }

        mActivity.showLoadingDialog(true);

        callRequest = ApiManager.getInstance(getContext()).changeVerifictionCode(code, authkey, new ApiResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> body) {
                Prefs.getInstance(getActivity()).setSMSFreePointGetted(true);
                mActivity.hideLoadingDialog();
                FragmentUtil.replaceFragment_BackStack(mActivity, R.id.rlFreeSMS, FinishSMSFragment.newInstance());
            }

            @Override
            public void onError(Throwable e) {
                next.setEnabled(true);
                mActivity.hideLoadingDialog();
                Utils.showCustomDialog(mActivity,
                        getString(R.string.phone_auth_error_wrong_code),
                        null,
                        getString(android.R.string.yes),
                        null,
                        null,
                        null);
            }

            @Override
            public void onErrorFromServer(int errCode, String errMsg) {
                next.setEnabled(true);
                mActivity.hideLoadingDialog();
                // Server code 9 has its own message; any other server code, like a transport
                // error, gets the wrong-code message.
                if (errCode == 9) {
                    Utils.showCustomDialog(mActivity,
                            getString(R.string.phone_auth_error_9),
                            null,
                            getString(android.R.string.yes),
                            null,
                            null,
                            null);
                } else {
                    Utils.showCustomDialog(mActivity,
                            getString(R.string.phone_auth_error_wrong_code),
                            null,
                            getString(android.R.string.yes),
                            null,
                            null,
                            null);
                }

            }
        });
    }

    /**
     * An empty phone number returns at once, before next is disabled or any dialog shown. A
     * transport error only restores the button; server code 9 and all other codes get separate
     * messages.
     */
    private void createNewVerification() {
        DeviceUtil.hideSoftKeyboard(mActivity);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        next.setEnabled(false);
        mActivity.showLoadingDialog(true);
        callRequest = ApiManager.getInstance(getContext()).createNewVerificationCode(phoneNumber, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                next.setEnabled(true);
                mActivity.hideLoadingDialog();
                // The new key replaces the old one even if empty; changeVerifiction then refuses
                // to send until a later resend supplies one.
                authkey = JsonUtil.getAuthenKeyResponse(response);
                if (TextUtils.isEmpty(authkey)) return;
            }

            @Override
            public void onError(Throwable t) {
                next.setEnabled(true);
                mActivity.hideLoadingDialog();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                next.setEnabled(true);
                mActivity.hideLoadingDialog();
                if (errCode == 9) {
                    Utils.showCustomDialog(mActivity,
                            getString(R.string.sms_auth_error_9),
                            null,
                            getString(android.R.string.yes),
                            null,
                            null,
                            null);
                } else {
                    Utils.showCustomDialog(mActivity,
                            getString(R.string.sms_auth_error_1),
                            null,
                            getString(android.R.string.yes),
                            null,
                            null,
                            null);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where no request was ever sent.
        if (callRequest != null) callRequest.cancel();
        super.onDestroy();
    }
}
