/*
 * A dialog with no title bar and a see-through window that lets the user choose between camera and
 * gallery for an avatar. Each button reports the choice to the listener passed to the constructor
 * and then closes the dialog.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renvalin.fateyandroid.R;

public class CustomDialogUpdateAvatar extends Dialog{

    public interface  OnButtonClickListener{
        void onClickCamera();
        void onClickGallery();
    }

    private OnButtonClickListener listener;

    /**
     * The listener is stored as given, with no null check, and is called on every button press.
     */
    public CustomDialogUpdateAvatar(Context context, OnButtonClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this step
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avatar_select);
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btn_camera_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onClickCamera();
                dismiss();
            }
        });
        findViewById(R.id.btn_gallery_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickGallery();
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling cancels only a cancelable dialog, while this call closes the
        // dialog in either case.
        dismiss();
    }
}
