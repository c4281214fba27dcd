/*
 * Shows a non-cancellable dialog with a checkbox-style image toggle and two close controls (an
 * icon and a button). Each tap on the toggle row flips isChecked and loads the matching on/off
 * drawable with Glide. Either close control stores the toggle state in Prefs, notifies the
 * listener and dismisses. setListener must be called before the user can close the dialog, since
 * the listener is called without a null check.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.Prefs;

public class DialogDetailBanScreenShot extends DialogFragment {

    private DialogCloseListener listener;
    private ImageView iconClose;
    private Button closeButton;
    private ImageView checkBox;
    private LinearLayout checkShowLayout;
    /**
     * Starts false on each new fragment and is flipped by every tap on checkShowLayout; its value
     * is saved only on close.
     */
    private boolean isChecked;

    public interface DialogCloseListener {
        void closeListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ban_snapshot, container, false);
        initViews(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Set on the fragment rather than the dialog, so DialogFragment applies it to the dialog
        // it manages. Together with the outside-touch setting, only the two close controls
        // dismiss.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initViews(View view) {
        iconClose = view.findViewById(R.id.icon_close);
        closeButton = view.findViewById(R.id.btnClose);
        checkBox = view.findViewById(R.id.checkShow);
        checkShowLayout = view.findViewById(R.id.checkShowLayout);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        checkShowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                // The image always matches isChecked after the flip; for example, two taps return
                // it to the off drawable.
                if(isChecked){
                    Glide.with(getContext())
                            .load(R.drawable.ic_formcheckon)
                            .into(checkBox);
                } else {
                    Glide.with(getContext())
                            .load(R.drawable.ic_formcheckoff)
                            .into(checkBox);
                }
            }
        });
    }

    /**
     * Order: save the toggle state, notify the listener, then dismiss.
     */
    private void closeDialog() {
        Prefs.getInstance(getContext()).setCheckedDialogScreenShot(isChecked);
        listener.closeListener();
        dismiss();
    }

    public void setListener(DialogCloseListener listener) {
        this.listener = listener;
    }
}
