/*
 * Shows a non-cancellable dialog with one row per runtime permission (external storage read,
 * camera and audio recording), and lets the user request each permission or open the app's system
 * settings page. onResume reads the current grant state of all three and passes each to
 * updateUIDialog. updateUIDialog resets the row to its default look, then shows it as granted, or
 * switches it to a "go to settings" look when the Prefs flag for that permission is set. Tapping a
 * row either requests the permission or opens settings, depending on that same flag. Once all
 * three are granted the dialog dismisses itself after DELAY_TIME ms; Skip stores a Prefs flag and
 * dismisses at once. Both paths call the listener without a null check, so
 * setConfirmPermissionListener must be called before the dialog is shown.
 */
package com.renvalin.fateyandroid.custom.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.Prefs;

public class DialogConfirmPermission extends DialogFragment implements View.OnClickListener {

    public static final String TAG = DialogConfirmPermission.class.getSimpleName();

    /**
     * Delay in milliseconds, passed to Handler.postDelayed, between seeing all three permissions
     * granted and the automatic dismiss.
     */
    public static final int DELAY_TIME = 1500;

    private TextView tvPhotoSetting;
    private TextView tvMicSetting;
    private TextView tvCameraSetting;
    private ImageView ivCheckedCamera;
    private ImageView ivCheckedMic;
    private ImageView ivCheckedPhoto;
    private View rlSettingCamera;
    private View rlSettingMic;
    private View rlSettingPhoto;
    private TextView tvSkip;
    /**
     * Notified after the dialog dismisses, either through Skip or through the all-granted
     * auto-dismiss.
     */
    private ConfirmPermissionListener confirmPermissionListener;
    /**
     * True while a delayed dismiss is posted, so repeated updateUIDialog calls (three per
     * onResume) post only one dismiss.
     */
    private boolean isDismissPending;

    public interface ConfirmPermissionListener {
        void dialogPermissionisDismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background define the
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setCancelable(false);
        // Taps outside the dialog do not close it; the only exits coded here are Skip and the
        // all-granted auto-dismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_permission, null, false);
        initView(view);
        return view;
    }

    /**
     * Each permission row has a text, a status icon and a clickable container; the three
     * containers and Skip all route to onClick.
     */
    private void initView(View view) {
        tvCameraSetting = view.findViewById(R.id.permission_setting_camera);
        tvMicSetting = view.findViewById(R.id.permission_setting_mic);
        tvPhotoSetting = view.findViewById(R.id.permission_setting_photo);

        ivCheckedCamera = view.findViewById(R.id.iv_checked_camera);
        ivCheckedMic = view.findViewById(R.id.iv_checked_mic);
        ivCheckedPhoto = view.findViewById(R.id.iv_checked_photo);

        rlSettingCamera = view.findViewById(R.id.layout_permission_camera);
        rlSettingMic = view.findViewById(R.id.layout_permission_mic);
        rlSettingPhoto = view.findViewById(R.id.layout_permission_photo);
        tvSkip = view.findViewById(R.id.tv_skip);

        rlSettingCamera.setOnClickListener(this);
        rlSettingMic.setOnClickListener(this);
        rlSettingPhoto.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    /**
     * Runs again whenever the fragment resumes, for example on return from the settings screen, so
     * the rows reflect changes made there. isSkip is true here, so the stored Prefs flags are only
     * read, never set.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUIDialog(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE),
                true
        );
        updateUIDialog(
                Manifest.permission.CAMERA,
                PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA),
                true);
        updateUIDialog(
                Manifest.permission.RECORD_AUDIO,
                PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO),
                true
        );
    }

    /**
     * When a row's Prefs flag is set, the app opens settings instead of requesting the permission,
     * because after a "don't ask again" denial the system can refuse requests without showing a
     * prompt. All three requests share request code 5. They go through the activity, so their
     * results reach the activity's onRequestPermissionsResult rather than this fragment.
     */
    @Override
    public void onClick(View v) {
        final Prefs prefs = Prefs.getInstance(getActivity());
        switch (v.getId()) {
            case R.id.layout_permission_photo:
                if (prefs.getPermissionPhoto())
                    goToSettings();
                else
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                break;
            case R.id.layout_permission_camera:
                if (prefs.getPermissionCamera())
                    goToSettings();
                else
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            5);
                break;
            case R.id.layout_permission_mic:
                if (prefs.getPermissionMic())
                    goToSettings();
                else
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            5);
                break;

            case R.id.tv_skip:
                // Order: persist the skip choice, dismiss, then notify the listener.
                prefs.setPermissionSkip(true);
                dismiss();
                confirmPermissionListener.dialogPermissionisDismiss();
                break;
        }
    }

    /**
     * Refreshes the row for one permission. isSkip true only reads the stored "denied permanently"
     * flag. isSkip false also sets that flag when the permission is denied and no rationale should
     * be shown. A permission string other than the three handled here changes no row but still
     * runs the all-granted check at the end.
     */
    public void updateUIDialog(@NonNull String permission, @PermissionChecker.PermissionResult int grantResult, boolean isSkip) {
        final Prefs prefs = Prefs.getInstance(getActivity());
        if (permission.equals(Manifest.permission.CAMERA)) {
            // Reset to the default look first, so a row shown as granted or in error can return to
            // normal if the state changes.
            ivCheckedCamera.setImageResource(R.drawable.ic_permission_default);
            ivCheckedCamera.setEnabled(true);
            tvCameraSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_camera_content));
            // Clears only the underline bit (AND with its complement) and keeps the other paint
            // flags.
            tvCameraSetting.setPaintFlags(tvCameraSetting.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            tvCameraSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_content_color));
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                ivCheckedCamera.setImageResource(R.drawable.ic_permission_clear);
                ivCheckedCamera.setEnabled(false);
                // A granted row is disabled, so tapping it no longer requests anything.
                rlSettingCamera.setEnabled(false);
            } else {
                // Example: the user denies camera and ticks "don't ask again", and the caller
                // passes isSkip false. shouldShowRequestPermissionRationale returns false, so the
                // flag is set, the row gets the error icon and underlined "go to settings" text,
                // and the next tap takes onClick's goToSettings branch. That method also returns
                // false for a permission never requested, so an isSkip false call in that state
                // sets the flag as well.
                if (!isSkip) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        prefs.setPermissionCamera(true);
                }
                // The flag lives in Prefs, so the error look persists across launches until the
                // permission is granted.
                if (prefs.getPermissionCamera()) {
                    ivCheckedCamera.setImageResource(R.drawable.ic_permission_error);
                    ivCheckedCamera.setEnabled(false);
                    tvCameraSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_go_to_setting));
                    // The row stays enabled in the error state so a tap can open settings.
                    rlSettingCamera.setEnabled(true);
                    tvCameraSetting.setPaintFlags(tvCameraSetting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvCameraSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_title_color));
                }
            }
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            // The microphone row follows the same default, granted and error steps as the camera
            // row.
            ivCheckedMic.setImageResource(R.drawable.ic_permission_default);
            ivCheckedMic.setEnabled(true);
            tvMicSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_mic_content));
            tvMicSetting.setPaintFlags(tvMicSetting.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            tvMicSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_content_color));
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                ivCheckedMic.setImageResource(R.drawable.ic_permission_clear);
                ivCheckedMic.setEnabled(false);
                rlSettingMic.setEnabled(false);
            } else {
                if (!isSkip) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                        prefs.setPermissionMic(true);
                }
                if (prefs.getPermissionMic()) {
                    ivCheckedMic.setImageResource(R.drawable.ic_permission_error);
                    ivCheckedMic.setEnabled(false);
                    tvMicSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_go_to_setting));
                    rlSettingMic.setEnabled(true);
                    tvMicSetting.setPaintFlags(tvCameraSetting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvMicSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_title_color));
                }
            }
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The storage row follows the same default, granted and error steps as the camera row.
            ivCheckedPhoto.setImageResource(R.drawable.ic_permission_default);
            ivCheckedPhoto.setEnabled(true);
            tvPhotoSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_gallery_content));
            tvPhotoSetting.setPaintFlags(tvPhotoSetting.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            tvPhotoSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_content_color));
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                ivCheckedPhoto.setImageResource(R.drawable.ic_permission_clear);
                ivCheckedPhoto.setEnabled(false);
                rlSettingPhoto.setEnabled(false);
            } else {
                if (!isSkip) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        prefs.setPermissionPhoto(true);
                }
                if (prefs.getPermissionPhoto()) {
                    ivCheckedPhoto.setImageResource(R.drawable.ic_permission_error);
                    ivCheckedPhoto.setEnabled(false);
                    tvPhotoSetting.setText(getActivity().getText(R.string.dialog_confirm_permission_go_to_setting));
                    rlSettingPhoto.setEnabled(true);
                    tvPhotoSetting.setPaintFlags(tvCameraSetting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tvPhotoSetting.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_confirm_permission_title_color));
                }
            }
        }

        // Checks all three permissions afresh, not only the one passed in, so the auto-dismiss
        // starts from whichever call sees the last one granted.
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && !isDismissPending) {
            isDismissPending = true;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Cleared before dismissing, so a later all-granted check on this instance can
                    // post again.
                    isDismissPending = false;
                    dismiss();
                    confirmPermissionListener.dialogPermissionisDismiss();
                }
            }, DELAY_TIME);
        }
    }

    private void goToSettings() {
        // Opens this app's details page in system settings. No refresh happens here; the rows
        // update in onResume when the user returns.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 1);
    }

    public void setConfirmPermissionListener(ConfirmPermissionListener confirmPermissionListener) {
        this.confirmPermissionListener = confirmPermissionListener;
    }
}
