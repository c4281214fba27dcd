/*
 * Lets the user turn two push-notification categories on or off and saves the choice to the
 * server. Each onResume first checks whether the system allows notifications for the app. If it
 * does not, every control is unchecked and disabled and a dialog offers to open the system
 * settings. If it does, the controls are enabled and the current values are read from the server
 * into the checkboxes. Saving maps each checkbox to a code, 4 for on and 2 for off, and sends the
 * pair unless it equals the last pair saved successfully; when either box is on, it also registers
 * the device token.
 */
package com.renvalin.fateyandroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiMetaResponse;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PushSettingActivity extends BaseAppCompatActivity {

    /**
     * Checkbox whose state is sent as magmail_rcv; cbFemales below is sent as memmail_rcv.
     */
    private CheckBox cbApp;
    private CheckBox cbFemales;
    /**
     * Rows around each checkbox. Tapping a row flips its checkbox, and the rows are disabled
     * together with the boxes while notifications are off.
     */
    private View rlMessageFromApp;
    private View rlMessageFromFemales;
    /**
     * Dialog asking the user to allow notifications. It is null or no longer showing when none is
     * on screen, and any showing copy is dismissed at the start of each permission check so two
     * never stack.
     */
    private Dialog confirmNotification;
    private Button btnSave;
    /**
     * Codes from the last successful update, stored under the keys magmail_rcv and memmail_rcv.
     * The map stays empty until the first save succeeds, so the first save is never skipped as
     * unchanged.
     */
    Map<String, Object> stateParams = new HashMap<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_push_setting);
        applyStartAnimation();
        cbApp = findViewById(R.id.cbMessageFromApp);
        cbFemales = findViewById(R.id.cbMessageFromFemales);
        rlMessageFromApp = findViewById(R.id.rlMessageFromApp);
        rlMessageFromFemales = findViewById(R.id.rlMessageFromFemales);
        btnSave = findViewById(R.id.btn_save);
        initLoadingView((RelativeLayout) findViewById(R.id.rlLayoutPushSetting));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device token is registered only when at least one category is on. The
                // settings are sent either way, so turning both boxes off also reaches the server.
                if (cbApp.isChecked() || cbFemales.isChecked()) {
                    requestPush();
                }
                updatePushNotify();
            }
        });

        rlMessageFromApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the box changes here; nothing is sent until the save button is pressed.
                cbApp.setChecked(!cbApp.isChecked());
            }
        });

        rlMessageFromFemales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbFemales.setChecked(!cbFemales.isChecked());
            }
        });
    }

    @Override
    public void initData() {
        initViewBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system notification settings, so a
        // change made there takes effect on this screen at once.
        checkNotificationPermission();
    }

    private void initViewBar() {
        getFateyToolbar().showBackButton()
            .setTitleByString(getString(R.string.push_setting_title))
            .setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PushSettingActivity.this.finish();
                    applyFinishAnimation();
                }
            });
    }

    private void loadDataSetting() {
        // networkIgnored does nothing, so without a connection the checkboxes keep their states
        // and no loading indicator is shown.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getDataFromServer();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void getDataFromServer() {
        // showSettingData hides this indicator on every outcome except an invalid token. That case
        // calls this method again, and the retry hides it.
        showLoadingDialog(false);
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> successData) {
                showSettingData(successData);
            }

            @Override
            public void onError(Throwable error) {
                showSettingData(null);
            }

            @Override
            public void onErrorFromServer(int responseCode, String error) {
                showSettingData(null);
            }

            @Override
            public void onAccessTokenInvalid() {
                // The retry reads the access token from Prefs again, so it uses any token stored
                // since the first attempt.
                getDataFromServer();
            }
        });
    }

    private void showSettingData(ApiResponse<MyData> successData) {
        // null stands for a failed read: the checkboxes keep their states and only the loading
        // indicator is hidden.
        if (successData != null) {
            MyData.Notification notification = successData.getData().getNotification();
            // 4 = receive, 2 = do not receive
            cbApp.setChecked(notification.getMagMailRCV().intValue() == 4);
            // Any code other than 4 leaves the box unchecked, not only 2.
            cbFemales.setChecked(notification.getMeMailRCV().intValue() == 4);
        }
        hideLoadingDialog();
    }

    private void updatePushNotify() {
        // As in loadDataSetting, nothing is sent and no indicator appears without a connection.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                updatePushNotifyToServer();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void updatePushNotifyToServer() {
        showLoadingDialog(false);
        String accessToken = Prefs.getInstance(this).getAccessToken();
        final Map<String, Object> params = new HashMap<>();
        // Example: app box on and the other box off gives the pair 4 and 2.
        final int codeMagMailRcv = cbApp.isChecked() ? 4 : 2;
        final int codeMenMailRev = cbFemales.isChecked() ? 4 : 2;
        // Skip the request when nothing changed since the last successful update
        if (stateParams.size() > 0
                && codeMagMailRcv == ((Integer) stateParams.get("magmail_rcv")).intValue()
                && codeMenMailRev == ((Integer) stateParams.get("memmail_rcv")).intValue()) {
            // The indicator was shown at the top of this method, so it is hidden again before the
            // early return.
            hideLoadingDialog();
            return;
        }
        params.put("magmail_rcv", codeMagMailRcv);
        params.put("memmail_rcv", codeMenMailRev);
        ApiManager.getInstance(this).updateMyData(accessToken, params, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> successData) {
                // The pair is stored only on success. Example: after 4 and 2 are saved, pressing
                // save again with the same boxes returns at the check above, while changing either
                // box sends a new request. After a failed send, the same choice is sent again.
                stateParams.put("magmail_rcv", codeMagMailRcv);
                stateParams.put("memmail_rcv", codeMenMailRev);
                showDialogSuccess();
            }

            @Override
            public void onError(Throwable error) {
                // Failures only hide the loading indicator; stateParams keeps the last successful
                // pair.
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int responseCode, String error) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // The retry runs the whole method again, so it rereads the token and both checkbox
                // states and repeats the unchanged check.
                updatePushNotifyToServer();
            }
        });
    }

    private void showDialogSuccess() {
        // Hides the indicator shown by updatePushNotifyToServer before the message appears.
        hideLoadingDialog();
        // A null yes text together with a close-button text builds a message with a single button.
        // Both listeners below are empty, so closing has no further effect.
        DialogMessage dialog = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.close_dialog))
                .buttonYesText(null)
                .message(getString(R.string.update_message_success))
                .build();

        dialog.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onButtonYesClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    private void checkNotificationPermission() {
        // Clears a dialog left over from an earlier resume before the state is checked again.
        if (confirmNotification != null && confirmNotification.isShowing()) {
            confirmNotification.dismiss();
            confirmNotification = null;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        if (!manager.areNotificationsEnabled()) {
            if (confirmNotification == null || !confirmNotification.isShowing()) {
                // While the system blocks notifications, the boxes are forced off and every
                // control is locked, so nothing can be saved and the server is not read.
                cbApp.setChecked(false);
                cbApp.setEnabled(false);
                cbFemales.setChecked(false);
                cbFemales.setEnabled(false);
                rlMessageFromApp.setEnabled(false);
                rlMessageFromFemales.setEnabled(false);
                btnSave.setEnabled(false);
                confirmNotification = Utils.showCustomDialog(
                    this,
                    getString(R.string.dialog_confirm_notification_title),
                    getString(R.string.dialog_confirm_notification_content),
                    getString(R.string.dialog_confirm_notification_accept),
                    getString(R.string.dialog_confirm_notification_deny),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system screen. The user's choice there is picked up by
                            // checkNotificationPermission on the next onResume.
                            showNotificationSetting();
                            confirmNotification.dismiss();
                            Utils.trackingNotificationAllowed();
                            trackEvent("\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u8a31\u53ef", null);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmNotification.dismiss();
                        }
                    });
                // Returning here skips enabling the controls and loading the settings from the
                // server.
                return;
            }
        }
        // Unlocks the controls when notifications are allowed, for example after the user turned
        // them on in the system settings and came back.
        cbApp.setEnabled(true);
        cbFemales.setEnabled(true);
        rlMessageFromApp.setEnabled(true);
        rlMessageFromFemales.setEnabled(true);
        btnSave.setEnabled(true);
        loadDataSetting();
    }

    private void showNotificationSetting() {
        Intent intent;
        // Android 8.0 (API 26) and later have a per-app notification screen that takes the package
        // name as an extra. Older versions fall back to the app details screen, which is addressed
        // by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    private void requestPush() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                updateToken();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void updateToken() {
        String deviceToken = Prefs.getInstance(this).getDeviceToken();
        // Without a stored device token there is nothing to register, so no request is made.
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        // The status 0 here and the value 9 passed below are fixed for every call.
        int pushNotificationStatus = 0;
        ApiManager.getInstance(this).updateToken(Prefs.getInstance(this).getAccessToken(),
                deviceToken, 9, pushNotificationStatus, new ApiHasTokenResponseCallback<ApiMetaResponse>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        // After the re-login the request is sent again with the new token. Other
                        // failures end here; the token is sent again on the next save or launch.
                        requestPush();
                    }

                    @Override
                    public void onSuccess(ApiMetaResponse successData) {
                        // Clears the first-launch flag in Prefs once the token has been
                        // registered.
                        Prefs.getInstance(PushSettingActivity.this).setFirstApp(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onErrorFromServer(int responseCode, String error) {
                    }
                });
    }
}
