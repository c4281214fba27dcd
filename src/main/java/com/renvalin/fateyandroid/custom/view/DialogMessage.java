/*
 * A confirm-style Dialog with a message and up to two buttons. Its text comes from setters or from
 * Builder, and is read only once in onCreate. A button whose text is empty is hidden together with
 * its divider. Each visible button calls the OnButtonClickListener and then dismisses the dialog.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;

public class DialogMessage extends Dialog {
    private Activity activity;
    /**
     * Empty defaults mean any button left without text is hidden in onCreate.
     */
    private String message = "";
    private String buttonNoText = "";
    private String buttonYesText = "";
    private OnButtonClickListener onButtonClickListener;

    public DialogMessage(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses cannot close the dialog, so closing depends on the visible buttons.
        setCancelable(false);
        setContentView(R.layout.dialog_block_delete);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView btnYes = (TextView) findViewById(R.id.dialog_ok);
        // TextUtils.isEmpty treats null like "", so a null label also hides the button and
        // divider_1.
        if (!TextUtils.isEmpty(buttonYesText)) {
            btnYes.setText(buttonYesText);
        } else {
            findViewById(R.id.divider_1).setVisibility(View.GONE);
            btnYes.setVisibility(View.GONE);
        }
        TextView btnNo = (TextView) findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(buttonNoText)) {
            btnNo.setText(buttonNoText);
        } else {
            findViewById(R.id.divider_2).setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
        }
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check; Builder does not set one, so callers
                // must call setOnButtonClickListener before a button can be tapped.
                onButtonClickListener.onButtonYesClick();
                dismiss();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickListener.onCancelClick();
                dismiss();
            }
        });
    }

    /**
     * The setters only store values; calls made after the dialog is first shown do not change
     * views that onCreate has already filled.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonNoText(String buttonNoText) {
        this.buttonNoText = buttonNoText;
    }

    public void setButtonYesText(String buttonYesText) {
        this.buttonYesText = buttonYesText;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Collects the message and both labels, then passes them through the dialog's setters in
     * build; the click listener still has to be set on the returned dialog.
     */
    public static class Builder {
        private Activity activity;
        private String message = "";
        private String buttonNoText = "";
        private String buttonYesText = "";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder buttonNoText(String message) {
            this.buttonNoText = message;
            return this;
        }

        public Builder buttonYesText(String message) {
            this.buttonYesText = message;
            return this;
        }

        public DialogMessage build() {
            DialogMessage dialog = new DialogMessage(activity);
            dialog.setMessage(message);
            dialog.setButtonNoText(buttonNoText);
            dialog.setButtonYesText(buttonYesText);
            return dialog;
        }
    }

    public interface OnButtonClickListener {
        void onButtonYesClick();

        void onCancelClick();
    }
}
