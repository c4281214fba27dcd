/*
 * Shows the stored login ID and password and lets the user copy both to the clipboard as one
 * labelled string, then confirms the copy with a dialog. initView sets the layout before the base
 * class looks up the toolbar, so initViewBar can use that toolbar inside initData. initData reads
 * both values from Prefs once, so each later copy uses the values loaded when the screen opened.
 */
package com.renvalin.fateyandroid.activity;

import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.data.prefs.Prefs;

public class AccountTakeOverActivity extends BaseAppCompatActivity {

    private static final String TAG_LOGIN_ID = "ユーザーID:";
    private static final String TAG_LOGIN_PASS = "パスワード:";
    private static final String TAG_SPLIT = ",";
    private static final String COPY_TEXT_MESSAGE = "copy_text";

    private String loginId;
    private String loginPass;

    @Override
    public void initView() {
        setContentView(R.layout.activity_account_takeover);
        applyStartAnimation();
    }

    @Override
    public void initData() {
        initViewBar();
        loginId = Prefs.getInstance(this).getLoginId();
        loginPass = Prefs.getInstance(this).getLoginPass();
        ((TextView) findViewById(R.id.tv_login_id)).setText(loginId);
        ((TextView) findViewById(R.id.tv_login_pass)).setText(loginPass);
        findViewById(R.id.tv_copy).setOnClickListener(v -> copyData());
    }

    private void initViewBar() {
        getFateyToolbar()
                .showBackButton()
                .setBackOnClickListener(v -> {
                    // applyFinishAnimation runs after finish so the slide-out transition applies
                    // to this activity's exit.
                    finish();
                    applyFinishAnimation();
                })
                .setTitleByString(getString(R.string.acc_takeover_title));
    }

    private void copyData() {
        // Builds label, ID, comma, label, password; for ID "abc" and password "xyz" the result is
        // the ID label, then "abc,", then the password label, then "xyz".
        String clipboardContent = new StringBuilder()
                .append(TAG_LOGIN_ID)
                .append(loginId)
                .append(TAG_SPLIT)
                .append(TAG_LOGIN_PASS)
                .append(loginPass)
                .toString();
        setClipboard(clipboardContent);
    }

    @SuppressWarnings("deprecation")
    private void setClipboard(String text) {
        // Below API 11 only the older text-only clipboard exists. Newer versions take a ClipData
        // labelled COPY_TEXT_MESSAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText(COPY_TEXT_MESSAGE, text);
            clipboard.setPrimaryClip(clip);
        }
        // Reached from both branches, after the clipboard has been set.
        showDialogSuccess();
    }

    private void showDialogSuccess() {
        DialogMessage dialog = new DialogMessage.Builder(this)
                .buttonNoText(getString(R.string.close_dialog))
                .buttonYesText(null)
                .message(getString(R.string.copy_success_btn))
                .build();
        // Both methods are empty, so pressing either button runs no code of this activity.
        dialog.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onCancelClick() {
                // don't need this func
            }

            @Override
            public void onButtonYesClick() {
                // don't need this func
            }
        });
        dialog.show();
    }
}
