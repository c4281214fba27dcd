/*
 * Shows a full-screen, non-cancelable dialog that offers ways to buy points. Once the view exists,
 * it requests the user's data, and the result decides between the free-point panel and the
 * paid-tier panel; only the paid path loads the tier list into the adapter. While a call is in
 * progress, a countdown may start from the join-to-login gap; when it ends, the campaign is marked
 * over and the tiers are reloaded. Picking a tier hands it to the DialogCallback and closes the
 * dialog, and network errors close it and call onError, so setCallback must be called before
 * showing.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.CallWaitingActivity;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.activity.webview.BannerWebViewActivity;
import com.renvalin.fateyandroid.activity.webview.BuyPointCreditCardActivity;
import com.renvalin.fateyandroid.custom.adapter.PointTierAdapter;
import com.renvalin.fateyandroid.custom.listener.PointTierSelectListener;
import com.renvalin.fateyandroid.custom.model.PurchaseListModel;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every button in the layout and as the tier-selection listener for
 * the adapter it creates.
 */
public class DialogBuyPoint extends DialogFragment implements PointTierSelectListener, View.OnClickListener {

    private static final String PAY_WAY_CREDIT = "d";
    private static final String PAY_WAY = "w";
    private static final int OS = 2;
    /**
     * One day in seconds, the unit the server dates are compared in, since the code divides
     * currentTimeMillis by 1000 before mixing them.
     */
    private static final long TIME_24H = 86400;
    /**
     * Four days in seconds (345600), the upper bound of the join-to-login gap that still starts
     * the campaign countdown.
     */
    private static final long TIME_96H = TIME_24H * 4;
    private String title;
    private String introContent;
    private String cancelText;
    private RecyclerView rvListTier;
    /**
     * Starts as an empty map so the adapter has something to bind, then is replaced by the
     * server's map in getPurchaseList.
     */
    private Map<String, PurchaseModel> dataList;
    private PointTierAdapter adapter;
    private Context mContext;
    private TextView tvGoToBuyPoint;
    private TextView tvClose;
    private ImageView ivStore;
    private ImageView ivFreePoint;
    private ConstraintLayout freePointLayout;
    private boolean isVideoCall;
    private boolean isCalling;
    private DialogCallback dialogCallback;
    private RelativeLayout nonFreePointLayout;
    private TextView tvGoToFreePoint;
    private CountDownTimer countDownTimer;
    private Boolean isShowFreePointLayout;
    private RelativeLayout rlBound;
    private View lnBound;
    /**
     * Set to construction time, so the 450 ms click guard in onClick also ignores taps that arrive
     * right after the fragment is created.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private TextView tvCurrentPoint;
    /**
     * Seconds since the last purchase, or current epoch seconds when the user has no buy date.
     */
    private Long timeOut;
    private Boolean isAdult;
    public static boolean isAlive;
    private RelativeLayout rlCredit;
    private RelativeLayout rlStore;
    private TextView tvCancel;
    private TextView tvIntro;
    private TextView tvIntroContent;
    private ImageView ivRibbonStore;
    private ImageView ivRibbonCredit;

    /**
     * Arguments go into a Bundle rather than fields so they survive the fragment being recreated;
     * onCreate reads them back under the same keys.
     */
    public static DialogBuyPoint newInstance(String title, String introContent, String cancelText, boolean isCalling) {
        DialogBuyPoint dialogBuyPoint = new DialogBuyPoint();
        Bundle bundle = new Bundle();
        bundle.putString("purchase_dialog_title", title);
        bundle.putString("purchase_intro_content", introContent);
        bundle.putString("purchase_cancel", cancelText);
        bundle.putBoolean("purchase_calling", isCalling);
        dialogBuyPoint.setArguments(bundle);
        return dialogBuyPoint;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("purchase_dialog_title");
            introContent = bundle.getString("purchase_intro_content");
            cancelText = bundle.getString("purchase_cancel");
            isCalling = bundle.getBoolean("purchase_calling");
        }
    }


    /**
     * Cancelling here stops onFinish from writing prefs and starting a request after the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Commits allowing state loss so showing after the host saved its state does not throw; if the
     * add or commit still raises IllegalStateException, it is logged and -1 is returned instead of
     * a transaction id.
     */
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

    /**
     * The window fills the screen with a transparent background, and back or outside taps cannot
     * close it, so only the buttons and callbacks in this class dismiss it. During a call, the
     * status bar is also hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_buy_point);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        if (isCalling) {
            mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * Stores the application context, which later callbacks use for resources and prefs, and wires
     * the views before onViewCreated triggers loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_buy_point, container, false);
        mContext = getActivity().getApplicationContext();
        initView(mView);
        return mView;
    }

    /**
     * Loading starts here rather than in onCreateView so that every view field set by initView is
     * ready when the network callbacks touch it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setData();
    }

    /**
     * Binds views and registers this fragment as click listener. Custom title and cancel text
     * replace the layout defaults only when non-empty, so null or "" keeps the layout's own
     * strings.
     */
    private void initView(View view) {
        rvListTier = view.findViewById(R.id.rvPointTierDialog);
        rlBound = view.findViewById(R.id.bound_view);
        rvListTier.setLayoutManager(new LinearLayoutManager(mContext));
        rvListTier.setNestedScrollingEnabled(false);
        tvIntro = view.findViewById(R.id.txt_intro);
        ivRibbonStore = view.findViewById(R.id.iv_ribbon_store);
        ivRibbonCredit = view.findViewById(R.id.iv_ribbon_credit);
        tvIntroContent = view.findViewById(R.id.txt_intro_content);
        tvCancel = view.findViewById(R.id.cancel_button);
        tvCancel.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            tvIntro.setText(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }

        nonFreePointLayout = view.findViewById(R.id.non_free_point_layout);
        freePointLayout = view.findViewById(R.id.free_point_layout);
        tvGoToBuyPoint = view.findViewById(R.id.tv_go_to_buy_point);
        tvGoToBuyPoint.setOnClickListener(this);
        tvGoToFreePoint = view.findViewById(R.id.tv_go_to_free_point);
        tvGoToFreePoint.setOnClickListener(this);
        tvClose = view.findViewById(R.id.tv_close_dialog);
        tvClose.setOnClickListener(this);
        ivStore = view.findViewById(R.id.iv_store);
        ivStore.setOnClickListener(this);
        ivFreePoint = view.findViewById(R.id.iv_free);
        ivFreePoint.setOnClickListener(this);
        rlCredit = view.findViewById(R.id.rl_credit);
        rlStore = view.findViewById(R.id.rl_store);
        rlCredit.setOnClickListener(this);
        rlStore.setOnClickListener(this);
    }


    /**
     * Attaches an empty adapter first so the list has a binding before any response arrives, then
     * starts the user-data request that drives everything else.
     */
    private void setData() {
        dataList = new HashMap<>();
        adapter = new PointTierAdapter(mContext, dataList, this, true);
        rvListTier.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getUserLifeTime();

    }

    /**
     * Checks whether any tier carries extraPoint above zero; one such tier is enough to show the
     * red bold bonus message. Otherwise the caller's intro text is shown in normal style, and if
     * that is empty the layout text stays as it is.
     */
    private void isHaveExtrapoint(Map<String, PurchaseModel> data) {
        boolean isHavePoint = false;
        for (Map.Entry<String, PurchaseModel> pointTierModelEntry : data.entrySet()) {
            if (pointTierModelEntry.getValue().getExtraPoint() > 0) {
                isHavePoint = true;
                break;
            }
        }
        if (isHavePoint) {
            tvIntroContent.setText(mContext.getResources().getString(R.string.dialog_buy_point_point_up));
            tvIntroContent.setTextColor(mContext.getResources().getColor(R.color.color_red_fa5050));
            tvIntroContent.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            if (!TextUtils.isEmpty(introContent)) {
                tvIntroContent.setText(introContent);
                tvIntroContent.setTextColor(mContext.getResources().getColor(R.color.buy_point_intro_content_color));
                tvIntroContent.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Debounces all buttons together: a tap 300 ms after the previous accepted tap is dropped, one
     * at 500 ms goes through and becomes the new reference time.
     */
    @Override
    public void onClick(View v) {
        long mTime = System.currentTimeMillis();
        if (mTime - mLastClickTime < 450L) {
            return;
        }
        mLastClickTime = mTime;
        switch (v.getId()) {
            case R.id.tv_close_dialog:
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.tv_go_to_buy_point:
                // isAdult is only assigned in the user-data success callback, so this branch
                // relies on that response having arrived first.
                if (isAdult) {
                    Intent intent = new Intent(getActivity(), BuyPointMethodActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(getActivity(), BuyPointPageActivity.class);
                    // When hosted by CallWaitingActivity, the purchase page receives a go_back
                    // flag.
                    if (getActivity() instanceof CallWaitingActivity) {
                        intent2.putExtra("go_back", true);
                    }
                    startActivity(intent2);
                }
                dismiss();
                break;
            case R.id.iv_free:
                Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                String link = "https://points.example/free_point_list.php";
                intent.putExtra("link", link + "?token=");
                startActivity(intent);
                dismiss();
                break;
            case R.id.iv_store:
            case R.id.rl_store:
                startActivity(new Intent(getActivity(), BuyPointPageActivity.class));
                dismiss();
                break;
            case R.id.rl_credit:
                startActivity(new Intent(getActivity(), BuyPointCreditCardActivity.class));
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Forwards the chosen tier before dismissing and stops the countdown so no later reload runs
     * for a closed dialog.
     */
    @Override
    public void onPointTierChoosed(PurchaseModel pointModel) {
        dialogCallback.getResult(pointModel);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismiss();
    }


    public void setCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }

    /**
     * Implemented by the host: getResult receives the picked tier, and onError is called after the
     * dialog has already dismissed itself on a failed request.
     */
    public interface DialogCallback {
        void getResult(PurchaseModel result);

        void onError();
    }

    /**
     * Reads the stored access token and fetches the user's data; the success path configures
     * panels, countdown and ribbons.
     */
    private void getUserLifeTime() {
        String token = Prefs.getInstance(mContext).getAccessToken();
        ApiManager.getInstance(mContext).readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onAccessTokenInvalid() {

            }

            @Override
            public void onSuccess(ApiResponse<MyData> result) {
                // Without the response or its join and login dates, nothing is configured and both
                // panels keep their layout visibility.
                if (result == null || result.getData().getJoinDate() == null || result.getData().getLoginDate() == null) {
                    return;
                }
                if (result.getData().getBuyDate() == null) {
                    timeOut = System.currentTimeMillis() / 1000;
                } else {
                    timeOut = System.currentTimeMillis() / 1000 - result.getData().getBuyDate();

                }
                // The free-point panel appears only outside a call; during a call the paid panel
                // is used, and the campaign countdown may apply.
                isShowFreePointLayout = !isCalling;
                if (!isShowFreePointLayout) {
                    // The "has_no_campus" pref marks the campaign as finished, so once stored,
                    // later dialogs skip the countdown entirely.
                    if (!Prefs.getInstance(mContext).getPurchaseCampus().equals("has_no_campus")) {
                        // Example: login 100000 s after join gives 245600 s left of the 345600 s
                        // window; a gap above 345600 instead stores the finished marker at once.
                        long time = result.getData().getLoginDate() - result.getData().getJoinDate();
                        if (time <= TIME_96H) {
                            startCountDown(TIME_96H - time);
                        } else {
                            Prefs.getInstance(mContext).setPurchaseCampus("has_no_campus");
                        }
                    }
                }
                // Set before the panel choice so the buy button in onClick can branch on it.
                isAdult = result.getData().getAdult();

                if (isShowFreePointLayout) {
                    nonFreePointLayout.setVisibility(View.INVISIBLE);
                    freePointLayout.setVisibility(View.VISIBLE);
                    rlBound.setVisibility(View.VISIBLE);
                } else {
                    nonFreePointLayout.setVisibility(View.VISIBLE);
                    freePointLayout.setVisibility(View.INVISIBLE);
                    getPurchaseList();
                }
                // The ribbon marks the payment way with a bonus: PAY_WAY shows it on the store
                // entry, PAY_WAY_CREDIT on the credit entry, and any other value leaves both as in
                // the layout.
                if (result.getData().getBonusup().getBadge() == 1) {
                    if (PAY_WAY.equals(result.getData().getBonusup().getPayway())) {
                        ivRibbonStore.setVisibility(View.VISIBLE);
                        ivRibbonCredit.setVisibility(View.GONE);
                    } else if (PAY_WAY_CREDIT.equals(result.getData().getBonusup().getPayway())) {
                        ivRibbonStore.setVisibility(View.GONE);
                        ivRibbonCredit.setVisibility(View.VISIBLE);
                        ivRibbonCredit.setImageResource(R.drawable.img_ribbon);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Dismisses before notifying, so the host sees the dialog already closed when
                // onError runs.
                dismiss();
                dialogCallback.onError();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                dismiss();
                dialogCallback.onError();
            }
        });
    }

    /**
     * Takes seconds. onTick does nothing; only the end matters, when the campaign is stored as
     * finished and the tier list is fetched again so its content reflects that.
     */
    private void startCountDown(long time) {
        // Seconds are converted to milliseconds, for example 245600 s becomes 245600000 ms,
        // checked every 500 ms.
        countDownTimer = new CountDownTimer(time * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Prefs.getInstance(mContext).setPurchaseCampus("has_no_campus");
                getPurchaseList();
            }
        }.start();
    }


    /**
     * Loads the tiers for PAY_WAY and OS with the stored token and refreshes the adapter and intro
     * text from them.
     */
    private void getPurchaseList() {
        String token = Prefs.getInstance(mContext).getAccessToken();
        ApiManager.getInstance(mContext).getPurchaseList(PAY_WAY, OS, token,
                new ApiHasTokenResponseCallback<ApiResponse<PurchaseListModel>>() {
                    // Re-reads the token from prefs on the next call and sends the same request
                    // again.
                    @Override
                    public void onAccessTokenInvalid() {
                        getPurchaseList();
                    }

                    @Override
                    public void onSuccess(ApiResponse<PurchaseListModel> result) {
                        // A null result keeps the current map, so the adapter is still refreshed
                        // and the bound view shown, just with the previous tiers.
                        if (result != null) {
                            dataList.clear();
                            dataList = result.getData().getPurchaseList();
                        }
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        rlBound.setVisibility(View.VISIBLE);
                        // Runs after the adapter update so the intro message matches the tiers now
                        // on screen.
                        isHaveExtrapoint(dataList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismiss();
                        dialogCallback.onError();
                    }

                    @Override
                    public void onErrorFromServer(int code, String message) {
                        dismiss();
                        dialogCallback.onError();
                    }
                });

    }

}
