/*
 * Shows a non-cancelable daily login bonus dialog built from a CLoginValue passed to newInstance.
 * During onCreate, setDataLoginBonus turns that value into ten LoginBonus entries: every entry
 * gets the default points, days up to the current day are marked as received, and milestone points
 * override single days. The first entries fill a three-column grid through LoginBonusAdapter, and
 * the tenth entry is shown in separate bonus views. After each layout pass the decor width is
 * passed to the adapter. Pressing btnReceive notifies the optional listener and then dismisses the
 * dialog.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.LoginBonusAdapter;
import com.renvalin.fateyandroid.custom.model.LoginBonus;
import com.renvalin.fateyandroid.data.network.model.CLoginValue;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogLoginBonus extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DialogLoginBonus.class.getSimpleName();
    /**
     * Suffix added to the tenth-day bonus value, so 50 points displays as "50pts".
     */
    public static final String PTS = "pts";

    private View rootLayout;
    private RecyclerView rvPointList;
    private List<LoginBonus> loginBonuses;
    private Button btnReceive;
    private TextView tvPointBonus10day;
    private ImageView ivGotPointBonus10day;
    private TextView tvTotalPoint;
    private LoginBonusAdapter adapter;
    private CLoginValue cLoginValue;
    /**
     * Stays 0 until the first global layout pass, so the adapter is constructed with 0 and only
     * gets the real width later through setDialogWidth.
     */
    private float dialogWidth;

    private OnReceivePointsListener onReceivePointsListener;

    public void setOnReceivePointsListener(OnReceivePointsListener onReceivePointsListener) {
        this.onReceivePointsListener = onReceivePointsListener;
    }

    /**
     * The value is kept only in a field, not in fragment arguments, so a fragment recreated by the
     * system has cLoginValue null and setDataLoginBonus leaves the list empty.
     */
    public static DialogLoginBonus newInstance(CLoginValue bonus) {
        DialogLoginBonus f = new DialogLoginBonus();
        f.cLoginValue = bonus;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs before super.onCreate, so the adapter already exists when onCreateView
        // reaches setupPointList and attaches it.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // With back and outside taps disabled, the btnReceive click handler is the only code here
        // that dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login_bonus, null, false);
        initView(v);
        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            RLog.d("Exception", e);
        }
        return -1;
    }

    private void initData() {
        setDataLoginBonus();
        adapter = new LoginBonusAdapter(getActivity(), loginBonuses, dialogWidth);
    }

    private void initView(View v) {
        rootLayout = v.findViewById(R.id.root_layout);

        rvPointList = v.findViewById(R.id.rv_default_point);
        tvPointBonus10day = v.findViewById(R.id.tv_points_bonus);
        ivGotPointBonus10day = v.findViewById(R.id.iv_got);
        btnReceive = v.findViewById(R.id.btnReceive);
        tvTotalPoint = v.findViewById(R.id.tv_total_point);
        btnReceive.setOnClickListener(this);

        setupPointList();

        if (cLoginValue != null && cLoginValue.getcLoginData() != null)
            tvTotalPoint.setText(String.format(getActivity().getString(R.string.dialog_login_bonus_title_2), cLoginValue.getcLoginData().getTotal()));
        // The list holds ten entries only when cLoginValue and an activity were available;
        // otherwise it is empty and the tenth-day views keep their layout defaults.
        if (loginBonuses.size() > 9) {
            ivGotPointBonus10day.setVisibility(loginBonuses.get(9).isGot() ? View.VISIBLE : View.GONE);
            String pointBonus = loginBonuses.get(9).getPointBonus() + PTS;
            tvPointBonus10day.setText(pointBonus);
        }

        // The listener fires on every global layout pass and re-sends the current decor width, so
        // the adapter follows later size changes too.
        getDialog().getWindow().getDecorView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        getDialog().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dialogWidth = getDialog().getWindow().getDecorView().getWidth();
                        adapter.setDialogWidth(dialogWidth);
                    }
                });
    }

    private void setupPointList() {
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        rvPointList.setLayoutManager(mLayoutManager);

        RecyclerItemSpace mItemDecoration = new RecyclerItemSpace(getContext(), R.dimen.margin_tiny_tiny);
        rvPointList.addItemDecoration(mItemDecoration);
        rvPointList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReceive:
                if (onReceivePointsListener != null)
                    onReceivePointsListener.onReceivePoints();
                dismiss();
                break;
        }
    }

    /**
     * Rebuilt from scratch on each call; returns an empty list when there is no data or no
     * activity, and callers index into it only after checking its size.
     */
    private void setDataLoginBonus() {
        loginBonuses = new ArrayList<>();
        if (cLoginValue == null || getActivity() == null) return;
        CLoginValue.CLoginData loginData = cLoginValue.getcLoginData();
        // Always creates exactly ten entries, index 0 for day one through index 9 for day ten.
        for (int i = 0; i <= 9; i++) {
            LoginBonus bonus = new LoginBonus(loginData.getDefaultPoint(), false);
            loginBonuses.add(bonus);
        }
        // The loop is inclusive of getDay(), so a day value of 3 marks indices 0 to 3 (four days)
        // as received; values past 9 are clipped by the size check.
        for (int i = 0; i <= cLoginValue.getDay(); i++) {
            if (i < loginBonuses.size()) loginBonuses.get(i).setGot(true);
        }
        // Milestone keys are one-based day numbers as strings: key "10" becomes index 9, the
        // tenth-day entry; keys above 10 are skipped.
        for (Map.Entry<String, Integer> entry : loginData.getMilestonePoint().entrySet()) {
            int index = Integer.parseInt(entry.getKey()) - 1;
            if (index <= 9) loginBonuses.get(index).setPointBonus(entry.getValue());
        }
    }

    /**
     * Called only from the btnReceive click, just before the dialog dismisses itself.
     */
    public interface OnReceivePointsListener {
        void onReceivePoints();
    }
}
