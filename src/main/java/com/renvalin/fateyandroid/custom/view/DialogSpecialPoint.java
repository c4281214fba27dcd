/*
 * Shows a non-cancellable limited-time point offer with a live countdown. The offer length in
 * seconds and a campaign key arrive as arguments; onCreate reads them and initView uses them to
 * choose the header image and button texts and to start a CountDownTimer. The timer redraws hours,
 * minutes, seconds and centiseconds every 10ms. When it finishes it clears the stored purchase
 * campus in Prefs and closes the dialog. The cancel text stops the timer, closes and notifies the
 * OnClickListener, while the purchase button stops the timer, closes and opens
 * BuyPointPageActivity; onDestroy also cancels the timer.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;

public class DialogSpecialPoint extends DialogFragment implements View.OnClickListener {
    private static final String LIFE_TIME = "lifetime";
    private static final String CAMPUS = "campus";

    private ImageView ivHeader;
    private TextView tvCountdown;
    private TextView tvDoNotBuyNow;
    private Button btGotoPurchase;

    private long timeRemain;
    private String campus;
    CountDownTimer countDownTimer;
    private OnClickListener onClickListener;

    /**
     * time is in seconds, because initView multiplies it by 1000. campus is compared against
     * "30m_campus" and "72h_campus".
     */
    public static DialogSpecialPoint newInstance(long time, String campus) {

        DialogSpecialPoint dialog = new DialogSpecialPoint();
        Bundle args = new Bundle();
        args.putLong(LIFE_TIME, time);
        args.putString(CAMPUS, campus);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, timeRemain stays 0 and campus stays null, so the layout's default
            // header is shown and the timer is given 0ms.
            timeRemain = bundle.getLong(LIFE_TIME);
            campus = bundle.getString(CAMPUS);
        }
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        try {
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
            RLog.d("Exception", ignored);
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks and onFinish once the fragment is destroyed, since both use getString or
        // getActivity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_special_point, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        tvCountdown = view.findViewById(R.id.tv_countdown);
        ivHeader = view.findViewById(R.id.header_img);
        tvDoNotBuyNow = view.findViewById(R.id.tv_cancel);
        btGotoPurchase = view.findViewById(R.id.bt_purchase);

        tvDoNotBuyNow.setOnClickListener(this);
        btGotoPurchase.setOnClickListener(this);

        // Any other or missing campus keeps the layout's own image and texts. The 72h case changes
        // the header and the buy button, not the cancel text.
        if (campus != null && campus.equals("30m_campus")) {
            ivHeader.setImageResource(R.drawable.img_30m_special_point);
            btGotoPurchase.setText(getString(R.string.buy_point_now_with_30m));
            tvDoNotBuyNow.setText(getString(R.string.buy_point_not_now_with_30m));
        } else if (campus != null && campus.equals("72h_campus")) {
            ivHeader.setImageResource(R.drawable.img_72h_special_point);
            btGotoPurchase.setText(getString(R.string.buy_point_now));
        }

        countDownTimer =
                new CountDownTimer(timeRemain * 1000, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Worked example for 3,723,450ms: 1 hour leaves 123,450; 2 minutes leave
                        // 3,450; 3 seconds. The centiseconds are 372,345 − 360,000 − 12,000 − 300
                        // = 45, which gives 1, 2, 3, 45 for the format string.
                        int intHour = (int) (millisUntilFinished / (3600000L));
                        long totalMillis = millisUntilFinished - intHour * 3600000L;
                        int intMinute = (int) (totalMillis / 60000L);
                        totalMillis = totalMillis - intMinute * 60000;
                        int intSecond = (int) (totalMillis / (1000L));
                        int intCentisecond = (int) ((millisUntilFinished / 10)
                                - (intHour * 360000) - (intMinute * 6000) - (intSecond * 100));

                        tvCountdown
                                .setText(
                                        String.format(
                                                getString(R.string.special_point_countdown_format),
                                                intHour,
                                                intMinute,
                                                intSecond,
                                                intCentisecond));
                    }

                    @Override
                    public void onFinish() {
                        // Clears the stored purchase campus to an empty string. It then uses
                        // dismissAllowingStateLoss because the timer can finish while the host's
                        // state is already saved.
                        Prefs.getInstance(getActivity().getApplicationContext())
                                .setPurchaseCampus("");
                        dismissAllowingStateLoss();
                    }
                }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel: {
                // The timer is cancelled before dismissing, and the listener is called after the
                // dismiss.
                countDownTimer.cancel();
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onSpecialPointDialogCancelClick();
                }
            }
            break;
            case R.id.bt_purchase: {
                // No listener callback is made on purchase; the buy page is started from this
                // fragment's activity.
                countDownTimer.cancel();
                dismiss();
                Intent intent = new Intent(getActivity(), BuyPointPageActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onSpecialPointDialogCancelClick();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
