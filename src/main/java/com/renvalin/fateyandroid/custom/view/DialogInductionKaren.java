package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.InductionKarenActivity;

/**
 * Banner popup that invites the user to the partner page; "open" starts InductionKarenActivity.
 */
public class DialogInductionKaren extends DialogFragment {
    public static final String TAG = DialogInductionKaren.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_induction_karen, container, false);
        view.findViewById(R.id.tv_induction_open).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), InductionKarenActivity.class));
            dismiss();
        });
        view.findViewById(R.id.tv_induction_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
