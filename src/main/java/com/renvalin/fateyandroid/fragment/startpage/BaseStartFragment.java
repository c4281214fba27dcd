/*
 * Abstract base for start screens that fetches the app config, stores it, and decides whether to
 * offer an update by comparing the build's version name with the server's. Data moves from
 * requestAppConfig to handleAppConfig to showUpdateAppDialog, and accepting an update goes through
 * clickUpdate, startDownloadUpdate and openBrowserDownloadApk. Request errors, a missing config, a
 * disabled update flag, an unknown update kind, declining an optional update and denied storage
 * permission each continue through the abstract afterHandleAppConfig. Subclasses implement that
 * method as the continuation of startup. The class also offers storage-permission helpers and
 * handles results from an update activity. The pending config request is kept in callRequest and
 * cancelled on destroy.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renvalin.fateyandroid.BuildConfig;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.HandleActivity;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.AppConfig;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Utils;

import retrofit2.Call;

public abstract class BaseStartFragment extends BaseSupportFragment {

    /**
     * Matched in onActivityResult, where RESULT_CANCELED continues startup and RESULT_FIRST_USER
     * closes the app.
     */
    protected static final int UPDATE_APP_ACTIVITY_REQUEST_CODE = 1001;
    protected static final int STORAGE_PERMISSION_REQUEST_CODE = 2018;

    /**
     * Order matters, because checkPermissionsStorage reads indices 0 and 1 and requires both
     * permissions.
     */
    protected String[] permissionsRequired = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected Call callRequest;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelled and then nulled, so a second onDestroy does not cancel again.
        if (callRequest != null) {
            callRequest.cancel();
            callRequest = null;
        }
    }

    /**
     * Sends the stored access token. A network error or a server error skips the update check and
     * goes straight to afterHandleAppConfig.
     */
    protected void requestAppConfig() {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        callRequest = ApiManager.getInstance(getContext()).getAppVersion(accessToken, new ApiResponseCallback<ApiResponse<AppConfig>>() {
            @Override
            public void onSuccess(ApiResponse<AppConfig> response) {
                Log.d("handleAppConfig", "onSuccess");
                // When the fragment is detached, the callback returns without calling anything, so
                // the startup flow stops here.
                if (isDetached()) {
                    return;
                }

                handleAppConfig(response.getData());
            }

            @Override
            public void onError(Throwable error) {
                Log.d("handleAppConfig", "onError " + error);
                if (isDetached()) {
                    return;
                }
                afterHandleAppConfig();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                Log.d("handleAppConfig", "onErrorFromServer " + message);
                if (isDetached()) {
                    return;
                }
                afterHandleAppConfig();
            }
        });
    }

    protected void handleAppConfig(AppConfig appConfig) {
        Log.d("handleAppConfig", new Gson().toJson(appConfig));
        if (appConfig == null) {
            afterHandleAppConfig();
            return;
        }

        // The config is saved before the update flag is read, so it is stored even when no update
        // check follows.
        Prefs.getInstance(getContext()).setAppConfig(appConfig);
        if (appConfig.getUpdateFlag() == 0) {
            afterHandleAppConfig();
            return;
        }

        // Stays false if compareVersionNames throws, so a version name that cannot be compared
        // continues startup instead of prompting. Only a negative comparison result triggers the
        // prompt.
        boolean need2Update = false;
        try {
            String localVersionName = BuildConfig.VERSION_NAME;
            String serverVersionName = appConfig.getVersionName();
            int compared = Utils.compareVersionNames(localVersionName, serverVersionName);
            if (compared < 0) {
                need2Update = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (need2Update) {
            showUpdateAppDialog(appConfig);
        } else {
            afterHandleAppConfig();
        }
    }

    protected abstract void afterHandleAppConfig();

    protected void showUpdateAppDialog(AppConfig appConfig) {
        // Kind 1 shows a dialog whose only button starts the update, so startup continues only if
        // the update is cancelled later. Kind 2 adds a cancel button that continues startup. Any
        // other kind continues as if no update were needed.
        if (appConfig.getUpdateKind() == 1) {
            //Mandatory update
            Utils.showCustomDialog2(getContext(),
                    getResources().getString(R.string.title_dialog_update_apk_mandatory),
                    getResources().getString(R.string.message_dialog_update_apk_mandatory),
                    null,
                    getResources().getString(R.string.button_ok_dialog_update_apk_mandatory),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickUpdate();
                        }
                    },
                    null,
                    false);

        } else if (appConfig.getUpdateKind() == 2) {
            //Optional
            Utils.showCustomDialog2(getContext(),
                    getResources().getString(R.string.title_dialog_update_apk_optional),
                    getResources().getString(R.string.message_dialog_update_apk_optional),
                    getResources().getString(R.string.button_cancel_dialog_update_apk_optional),
                    getResources().getString(R.string.button_ok_dialog_update_apk_optional),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            afterHandleAppConfig();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickUpdate();
                        }
                    },
                    null,
                    false);
        } else {
            afterHandleAppConfig();
        }
    }

    /**
     * Two layers of overridable steps, so a subclass can replace the click handling or the
     * download itself while leaving the other in place.
     */
    protected void clickUpdate() {
        startDownloadUpdate();
    }

    protected void startDownloadUpdate() {
        openBrowserDownloadApk();
    }

    /**
     * Sends a local broadcast with a custom action, opens the download URL with ACTION_VIEW, and
     * then finishes the host activity, so startup does not carry on behind the browser.
     */
    protected void openBrowserDownloadApk(){
        Intent intent = new Intent();
        intent.setAction("app.fatey.action.go.destroy");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        Intent goToPlayStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://downloads.example/app.apk"));
        startActivity(goToPlayStoreIntent);

        getActivity().finish();
    }

    protected void closeApp() {
        Intent intent = HandleActivity.createCloseAppIntent(getActivity());
        getActivity().startActivity(intent);
    }

    protected boolean checkPermissionsStorage() {
        // True only when both storage permissions are granted.
        return ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestPermissionStorage() {
        requestPermissions(permissionsRequired, STORAGE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            boolean isPermissionStorage = checkPermissionsStorage();
            if (isPermissionStorage) {
                startDownloadUpdate();
            } else {
                afterHandleAppConfig();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UPDATE_APP_ACTIVITY_REQUEST_CODE) {
            // The two result checks are independent, and any other result code, such as RESULT_OK,
            // does nothing here.
            if (resultCode == Activity.RESULT_CANCELED) {
                afterHandleAppConfig();
            }

            if (resultCode == Activity.RESULT_FIRST_USER) {
                closeApp();
            }
        }
    }
}
