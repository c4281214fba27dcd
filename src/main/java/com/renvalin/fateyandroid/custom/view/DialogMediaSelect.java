/*
 * A plain Dialog offering two choices, camera or gallery, with button labels supplied by the
 * caller. Each button reports its choice to the listener and then closes the dialog.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvalin.fateyandroid.R;

public class DialogMediaSelect extends Dialog {
    private String textBtnCamera;
    private String textBtnGallery;
    private TextView btnCamera;
    private TextView btnGallery;
    private OnButtonClickListener listener;

    /**
     * The listener is called without a null check, so it must be non-null before either button is
     * tapped.
     */
    public DialogMediaSelect(@NonNull Context context, OnButtonClickListener mListener, String textCamera, String textGallery) {
        super(context);
        this.listener = mListener;
        this.textBtnCamera = textCamera;
        this.textBtnGallery = textGallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avatar_select);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnCamera = findViewById(R.id.btn_camera_select);
        btnCamera.setText(textBtnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still use the dialog's context while
                // the choice is handled.
                listener.onClickCamera();
                dismiss();
            }
        });

        btnGallery = findViewById(R.id.btn_gallery_select);
        btnGallery.setText(textBtnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickGallery();
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public interface OnButtonClickListener {
        void onClickCamera();

        void onClickGallery();
    }

}
