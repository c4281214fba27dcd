/*
 * Displays a one-time explanatory dialog over FemaleDetailActivity, with a "don't show again"
 * radio button and a close action. Closing the dialog saves the radio button's state in Prefs,
 * tells the host activity through setShow(false), calls the optional CloseClickListener and then
 * dismisses. Tapping viewNotShow toggles the radio button, because a RadioButton cannot be
 * unchecked by tapping it directly.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.Utils;

public class DialogMeaningFavorite extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DialogMeaningFavorite.class.getSimpleName();
    /**
     * A value in dp, not pixels; it is passed through Utils.dp2px before being used as the top
     * margin of rlInfo.
     */
    public static final int MARGIN_TOP = 124;
    private FemaleDetailActivity mActivity;
    private RadioButton rbNotShow;
    private TextView tvClose;
    private View viewNotShow;
    private RelativeLayout rlInfo;
    private CardView cardView;
    private CloseClickListener listener;

    public static DialogMeaningFavorite newInstance() {
        return new DialogMeaningFavorite();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host must be a FemaleDetailActivity, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mActivity = (FemaleDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back and outside taps are disabled, so tvClose is the only way out and the preference is
        // always written on close.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_meaning_favorite, null, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        rbNotShow = v.findViewById(R.id.rbNotShow);
        tvClose = v.findViewById(R.id.tvClose);
        viewNotShow = v.findViewById(R.id.viewNotShow);
        rlInfo = v.findViewById(R.id.rlInfo);
        cardView = v.findViewById(R.id.cardview);

        // rlInfo fills its parent and is pushed down by MARGIN_TOP, leaving the top part of the
        // dialog uncovered.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP), 0, 0);
        rlInfo.setLayoutParams(params);

        tvClose.setOnClickListener(this);
        viewNotShow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
                // The preference is overwritten on every close, so unchecking the option later
                // stores false again.
                if (rbNotShow.isChecked())
                    Prefs.getInstance(mActivity).setCheckShowDialogMeaningFavorite(true);
                else
                    Prefs.getInstance(mActivity).setCheckShowDialogMeaningFavorite(false);
                // Resets the host activity's flag before the callback runs and before the dialog
                // is dismissed.
                mActivity.setShow(false);
                if (listener != null) listener.onCloseDialog();
                dismiss();
                break;
            case R.id.viewNotShow:
                // Manual toggle, since tapping a checked RadioButton does not uncheck it.
                if (rbNotShow.isChecked())
                    rbNotShow.setChecked(false);
                else
                    rbNotShow.setChecked(true);
                break;
        }
    }

    /**
     * Optional; a null listener is skipped when the dialog closes.
     */
    public void setCallback(CloseClickListener listener) {
        this.listener = listener;
    }

    public interface CloseClickListener {
        void onCloseDialog();
    }
}
