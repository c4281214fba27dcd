/*
 * Shows the point purchase screen: it loads the user's point balance and the list of purchasable
 * tiers from the server, splits the tiers into two lists by service point, and hands a chosen tier
 * to IabManager to start a purchase. initView binds the views and requests the balance. initData,
 * which uses those views, builds the adapters, requests the tier list, creates the IabManager and
 * checks whether a campaign countdown should run; onResume requests the list again. Campaign state
 * is the purchaseCampus string, kept in this field and in Prefs. Both a finished countdown and a
 * completed purchase set it to "has_no_campus" and restore the default header.
 */
package com.renvalin.fateyandroid.activity.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.activity.FreePointSMSActivity;
import com.renvalin.fateyandroid.activity.about.PointIntroActivity;
import com.renvalin.fateyandroid.custom.adapter.PointTierAdapter;
import com.renvalin.fateyandroid.custom.adapter.PointTierBonusAdapter;
import com.renvalin.fateyandroid.custom.listener.PointTierSelectListener;
import com.renvalin.fateyandroid.custom.listener.event.BuyPointEvent;
import com.renvalin.fateyandroid.custom.model.PurchaseListModel;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BuyPointPageActivity extends BaseAppCompatActivity implements View.OnClickListener
        , PointTierSelectListener
        , IabManager.OnDialogOkListener {

    private Button btBuySuggest;
    private Button btBuyNormal;
    private RelativeLayout rlPopupSuggest;
    private RecyclerView rvListTier;
    private RecyclerView rvListTier2;
    private RelativeLayout rlMain;
    private ImageView ivClosePopup;
    private ImageView ivHeader;
    private TextView tvCurrentPoint;
    private TextView tvPriceTerm;
    private TextView tvPointTierHeader;
    private TextView tvCountdown;
    private TextView tvCampusEnd;
    private IabManager iabManager;
    private PointTierAdapter adapter;
    private PointTierBonusAdapter bonusAdapter;
    private LinearLayout llHeader;
    private LinearLayout llPointTier, llPointTier2;
    /**
     * Starts empty and is what both adapters are built with; each successful list response
     * replaces it with the server's map, and the adapters then get fresh filtered maps through
     * setData.
     */
    private Map<String, PurchaseModel> dataList = new HashMap<>();
    private CountDownTimer countDownTimer;
    /**
     * Shared by the toolbar back listener and onClick, so a tap on either blocks the other for 450
     * ms. It starts at construction time, so taps within 450 ms of creation are ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Holds one of "30m_campus", "72h_campus" or "has_no_campus" as read from and written to
     * Prefs; null is treated like no campaign wherever it is compared.
     */
    private String purchaseCampus;
    private static final String PAY_WAY = "w";
    private static final int OS = 2;
    /**
     * Campaign lengths in seconds: 1800 s is 30 minutes and 259200 s is 72 hours. They are
     * subtracted from the seconds elapsed since joining to get the time left.
     */
    private static final long TIME_30M = 1800L;
    private static final long TIME_72H = 259200L;
    private static final long TIME_24H = 86400L;
    /**
     * Compared with the type of the first popup entry in the user's data to pick which campaign
     * length applies.
     */
    private static final int POPUP_30M_ENABLED_SETTING = 1;
    private static final int POPUP_72H_ENABLED_SETTING = 2;
    private boolean isGoBack = false;
    private int bonusMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initView() {
        // The view lookups below need this layout to be set first; initData and the callbacks
        // later assume these fields are bound.
        setContentView(R.layout.buy_point_page);

        // 使用時限キャンペーンを確認
        purchaseCampus = Prefs.getInstance(this).getPurchaseCampus();

        // 開始アニメーションの適用
        this.applyStartAnimation();

        // ポイント購入リスト
        rvListTier = findViewById(R.id.rvPointTier);
        rvListTier2 = findViewById(R.id.rvPointTier2);

        // 購入ポップアップ 
        rlMain = findViewById(R.id.rlBoundPurcharsePage);
        rlPopupSuggest = findViewById(R.id.rlPopupSuggestPoint);
        llHeader = findViewById(R.id.llHeader);
        llPointTier = findViewById(R.id.llPointTier);
        llPointTier2 = findViewById(R.id.llPointTier2);
        btBuySuggest = findViewById(R.id.btBuyPointSuggest);
        btBuyNormal = findViewById(R.id.btBuyPointNormal);
        ivClosePopup = findViewById(R.id.ivBuyPointSuggestPopupClose);
        ivHeader = findViewById(R.id.header_image);
        tvCurrentPoint = findViewById(R.id.tv_current_point);

        // 使用時限キャンペーン開始時にタイムを制動開始
        tvCountdown = findViewById(R.id.tv_countdown);
        tvCampusEnd = findViewById(R.id.tv_campus_end_within);

        // ユーザー情報のポイントを表示
        getCurrentPointFromServer();

        // お得の用語の集計
        tvPriceTerm = findViewById(R.id.tvPriceTerm);
        tvPointTierHeader = findViewById(R.id.tvPointTierHeader);
        tvPriceTerm.setOnClickListener(this);

        btBuySuggest.setAllCaps(false);
        btBuyNormal.setAllCaps(false);

        // 　ポイント購入
        rvListTier.setLayoutManager(new LinearLayoutManager(this));
        rvListTier.setNestedScrollingEnabled(false);
        rvListTier2.setLayoutManager(new LinearLayoutManager(this));
        rvListTier2.setNestedScrollingEnabled(false);

        // 購入ボタン押した時の処理
        btBuySuggest.setOnClickListener(this);
        btBuyNormal.setOnClickListener(this);
        ivClosePopup.setOnClickListener(this);

        // ロード
        initLoadingView(rlMain);
    }

    @Override
    public void initData() {
        // 購入した締めるの時刻を計算
        getUserLifeTime();
        // 使用時限キャンペーン状態によってヘッダーバーを表示
        if (purchaseCampus != null && purchaseCampus.equals("30m_campus")) {
            ivHeader.setImageResource(R.drawable.img_campus_30m);
        } else if (purchaseCampus != null && purchaseCampus.equals("72h_campus")) {
            ivHeader.setImageResource(R.drawable.img_campus_72h);
        } else {
            ivHeader.setImageResource(R.drawable.purchase_list_cover);
        }



        // トップ部分の処理（タイトル、バックボタン）
        getFateyToolbar()
                .showBackButton()
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long currentClickTime = System.currentTimeMillis();
                        // Taps less than 450 ms after the previous accepted tap are dropped;
                        // otherwise the time is recorded and the page closes with the finish
                        // animation.
                        if (currentClickTime - mLastClickTime < 450) return;
                        mLastClickTime = currentClickTime;
                        BuyPointPageActivity.this.finish();
                        BuyPointPageActivity.this.applyFinishAnimation();
                    }
                })
                .setTitleByString(getString(R.string.purcharse_page_title))
                .setTitleTextSize(getResources().getDimension(R.dimen.common_text_size_16sp));

        Prefs.getInstance(this).getPurchaseCampus().equals("has_no_campus");

        // 購入リストのアダプタを作成
        adapter = new PointTierAdapter(this, dataList, this, false);
        bonusAdapter = new PointTierBonusAdapter(this, dataList, this, false);
        rvListTier.setAdapter(adapter);
        rvListTier2.setAdapter(bonusAdapter);
        // データをサーバーから取得
        getPurchaseList();


        // 購入APIの呼び出し
        initIAB();

        // ポイントページに戻るを確認
        Intent intent = getIntent();
        if (intent != null) {
            // When the page was opened with "go_back" set to true, confirming the purchase dialog
            // also closes the page (see onBuyPointDialogOk).
            isGoBack = intent.getBooleanExtra("go_back", false);
        }

        // 提案の購入ボタンを置き換え
        btBuySuggest.setText(String.format(getString(R.string.purcharse_button_buy_suggest),
                String.valueOf(3500),
                NumberFormat.getNumberInstance(Locale.JAPAN).format(5000)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ヘッダーの画像を表示
        if (Prefs.getInstance(this).getPurchaseCampus().equals("has_no_campus")) {
            tvCountdown.setVisibility(View.GONE);
            tvCampusEnd.setVisibility(View.GONE);
            ivHeader.setImageResource(R.drawable.purchase_list_cover);
        }
        // データをサーバーから再取得
        getPurchaseList();
    }

    // 所持ポイントを更新
    private void updateCurrentPoint(int currentPoint) {

        // Formats the balance with grouping separators, e.g. 12345 becomes "12,345", before
        // inserting it into the format string.
        tvCurrentPoint.setText(String.format(getString(R.string.purcharse_tier_point_format),
                NumberFormat.getNumberInstance(Locale.JAPAN).format(currentPoint)));
    }

    private void getCurrentPointFromServer() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        // With no stored token the balance text is left unchanged and no request is made.
        if (accessToken == null) return;

        ApiManager.getInstance(this)
                .readMyData(accessToken, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MyData> responseData) {
                        // ユーザー情報のポイントを取得
                        updateCurrentPoint(responseData.getData().getPoint());
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Calls itself again, which re-reads the token from Prefs; a failed
                        // request or a server error leaves the balance text unchanged.
                        getCurrentPointFromServer();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        final long currentClickTime = System.currentTimeMillis();
        // Same 450 ms throttle as the toolbar back button, shared through mLastClickTime.
        if (currentClickTime - mLastClickTime < 450) return;
        mLastClickTime = currentClickTime;

        switch (view.getId()) {
            // Only tvPriceTerm, the two buy buttons and the popup close icon have this listener
            // set in initView, and the last three hit no case below, so tapping them does nothing
            // here.
            case R.id.ivGoSmsFreePoint:
                startActivity(new Intent(this, FreePointSMSActivity.class));
                break;
            case R.id.tvPriceTerm:
                startActivity(new Intent(this, PointIntroActivity.class));
                break;
        }
    }

    @Override
    public void onPointTierChoosed(PurchaseModel purchaseModel) {
        // 購入リクエストの開始
        startBuyPoint(purchaseModel);
    }

    // 購入APIの呼び出し
    private void initIAB() {
        // The callback ties purchase progress back to this page: the loading dialog mirrors
        // IabManager's state, and hiding it also reloads the tier list.
        iabManager = new IabManager(this, false, new IabManagerCallBack() {
            @Override
            public void showLoadingDialog() {
                BuyPointPageActivity.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                BuyPointPageActivity.this.hideLoadingDialog();
                // 購入して状態を変化のデータを再取得
                getPurchaseList();
            }

            @Override
            public void initIabFailure() {

            }

            @Override
            public void buyComplete(int boughtPoint) {
                // 使用時限キャンペーンを表示しない場合
                Prefs.getInstance(BuyPointPageActivity.this).setPurchaseCampus("has_no_campus");
                purchaseCampus = "has_no_campus";
                tvCountdown.setVisibility(View.GONE);
                tvCampusEnd.setVisibility(View.GONE);
                ivHeader.setImageResource(R.drawable.purchase_list_cover);
                // データ再取得する
                getPurchaseList();
                // 所持ポイントを表示
                getCurrentPointFromServer();

                // ポイントを購入するイベントを送信
                EventBus.getDefault().post(new BuyPointEvent());
            }
        });

        iabManager.setOnDialogOkListener(this);
    }

    private void startBuyPoint(PurchaseModel purchaseModel) {
        // Hands the chosen tier straight to IabManager. Only the boolean argument is set here; the
        // price and points come from the PurchaseModel.
        iabManager.createNewPurchaseSession(purchaseModel, true);
    }

    @Override
    public void onBuyPointDialogOk() {

        // Only closes the page if it was opened with the "go_back" extra set to true; otherwise
        // the page stays open.
        if (isGoBack) {
            this.finish();
            this.applyFinishAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
        // Cancelling stops further ticks and onFinish, which would otherwise keep updating views
        // and Prefs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 10001 is handled here. It is given to IabManager first and reaches
        // super only if the manager does not consume it; after onDestroy has cleared iabManager
        // the result is ignored.
        if (requestCode == 10001) {
            if (iabManager == null) {
                return;
            }
            if (!iabManager.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startCountDown(long leftTime) {
        // leftTime is in seconds and is converted to milliseconds, with a tick every 10 ms so the
        // hundredths field keeps moving. If leftTime is zero or negative, CountDownTimer calls
        // onFinish straight away.
        countDownTimer = new CountDownTimer(leftTime * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, which is exact while the remaining
                // milliseconds fit in an int (72 h is 259,200,000 ms). Example, 3,723,450 ms: hour
                // = 1, min = (3723 − 3600) / 60 = 2, sec = 3723 − 3600 − 120 = 3, and hundredths =
                // 372345 − 360000 − 12000 − 300 = 45.
                int hour = (int) millisUntilFinished / (60 * 60 * 1000);
                int min = (int) (millisUntilFinished / 1000 - hour * (60 * 60)) / (60);
                int sec = (int) (millisUntilFinished / 1000 - hour * (60 * 60) - min * 60);
                int milis = (int) ((millisUntilFinished / 10) - hour * (60 * 60 * 100) - min * 100 * 60 - sec * 100);  // 1/100秒単位
                tvCountdown.setText(String.format(getString(R.string.special_point_countdown_format)
                        , hour, min, sec, milis));
            }

            @Override
            public void onFinish() {
                // Only an active 30m or 72h campaign is reset; if a purchase already set
                // "has_no_campus", the timer ends without touching the UI.
                if (purchaseCampus == null || !(purchaseCampus.equals("30m_campus") || purchaseCampus.equals("72h_campus")))
                    return;
                // 使用時限キャンペーンを表示しない場合
                Prefs.getInstance(BuyPointPageActivity.this).setPurchaseCampus("has_no_campus");
                purchaseCampus = "has_no_campus";

                tvCountdown.setVisibility(View.GONE);
                tvCampusEnd.setVisibility(View.GONE);
                ivHeader.setImageResource(R.drawable.purchase_list_cover);
                // Unlike the purchase path, this also hides the tier header;
                // showHidePurchaseCampus may show it again when the reloaded list arrives.
                llHeader.setVisibility(View.GONE);

                getPurchaseList();
            }
        };
        countDownTimer.start();
    }
    // 使用時限キャンペーンのチムの設置
    private void getUserLifeTime() {
        ApiManager.getInstance(this).readMyData(Prefs.getInstance(this).getAccessToken(),
                new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MyData> response) {
                        if (response != null) {
                            // Without a join date or a popup entry, no countdown starts and the
                            // countdown views keep their layout visibility.
                            if (response.getData().getJoinDate() == null) return;
                            if (response.getData().getPopup().size() <= 0)
                                return;
                            // Despite its name, this holds the seconds elapsed since joining, not
                            // a date. Example: joined 600 s ago in a 30m campaign gives 1800 − 600
                            // = 1200 s left, so the timer runs for 1,200,000 ms.
                            long joinDate = (System.currentTimeMillis()/1000) - response.getData().getJoinDate();
                            // Only the first popup entry decides the campaign. The stored campaign
                            // name must also match its type, or no countdown is shown.
                            if (POPUP_30M_ENABLED_SETTING == response.getData().getPopup().get(0).getType()) {
                                if (purchaseCampus != null && purchaseCampus.equals("30m_campus")) {
                                    tvCountdown.setVisibility(View.VISIBLE);
                                    tvCampusEnd.setVisibility(View.VISIBLE);
                                    startCountDown(TIME_30M - joinDate);
                                }
                            } else if (POPUP_72H_ENABLED_SETTING == response.getData().getPopup().get(0).getType()) {
                                if (purchaseCampus != null && purchaseCampus.equals("72h_campus")) {
                                    tvCountdown.setVisibility(View.VISIBLE);
                                    tvCampusEnd.setVisibility(View.VISIBLE);
                                    startCountDown(TIME_72H - joinDate);
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onAccessTokenInvalid() {

                    }
                });
    }

    /**
     * The long parameter shadows the int field of the same name. A positive value is put into the
     * bonus format string; zero or a negative value shows the no-bonus text.
     */
    private void setbonusMax(long bonusMax) {
        if (bonusMax > 0) {
            tvPointTierHeader.setText(String.format(getString(R.string.purcharse_bonus_max_format), String.valueOf(bonusMax)));
        } else {
            tvPointTierHeader.setText(getString(R.string.purcharse_no_bonus_max_format));
        }
    }

    private void setAdapterBuyPoint(Map<String, PurchaseModel> dataPurchase) {
        // LinkedHashMap keeps the order in which the server map is iterated. Entries with service
        // points above zero go to the first list and the rest to the second, so each tier appears
        // in exactly one list.
        Map<String, PurchaseModel> dataList = new LinkedHashMap<>();
        Map<String, PurchaseModel> dataList2 = new LinkedHashMap<>();
        for (Map.Entry<String, PurchaseModel> entry : dataPurchase.entrySet()) {
            if (entry.getValue().getServicePoint() > 0) {
                dataList.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, PurchaseModel> entry : dataPurchase.entrySet()) {
            if (entry.getValue().getServicePoint() <= 0) {
                dataList2.put(entry.getKey(), entry.getValue());
            }
        }
        // Each adapter is given its new filtered map and redrawn in full.
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        bonusAdapter.setData(dataList2);
        bonusAdapter.notifyDataSetChanged();
    }

    // ポイント購入リストするAPIの呼び出し
    private void getPurchaseList() {
        String accessToken = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this)
                .getPurchaseList(PAY_WAY, OS, accessToken, new ApiHasTokenResponseCallback<ApiResponse<PurchaseListModel>>() {
                    @Override
                    public void onAccessTokenInvalid() {
                        getPurchaseList();
                    }

                    @Override
                    public void onSuccess(ApiResponse<PurchaseListModel> response) {
                        if (response != null) {
                            // The old map is emptied before the field points to the server's map;
                            // the adapters are not affected because they get their own filtered
                            // maps below.
                            dataList.clear();
                            dataList = response.getData().getPurchaseList();
                            // Stored in the int field and passed to setbonusMax, which widens it
                            // to long.
                            bonusMax = response.getData().getExtraModel().getBonusMax();
                            setAdapterBuyPoint(dataList);
                            setbonusMax(bonusMax);
                            // Runs after the adapters are updated, so the header and padding match
                            // the list just shown.
                            showHidePurchaseCampus(dataList);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {

                    }
                });
    }

    private void showHidePurchaseCampus(Map<String, PurchaseModel> dataList) {

        // データがあるのをチェック
        boolean hasPurchase = false;
        for (Map.Entry<String, PurchaseModel> entry : dataList.entrySet()) {
            // One tier with extra points is enough to show the header, so the loop stops at the
            // first match. An empty map leaves the header hidden.
            if (entry.getValue().getExtraPoint() > 0) {
                hasPurchase = true;
                break;
            }
        }
        if (hasPurchase) {
            // ポイント購入リストのヘッダーを表示する
            llHeader.setVisibility(View.VISIBLE);
            // The red background is only set in this branch; after the other branch has run,
            // padding stays at zero until the views are rebuilt.
            llPointTier.setBackgroundColor(getResources().getColor(R.color.color_red_fa5050));
        } else {
            // ポイント購入リストのヘッダーを隠す
            llHeader.setVisibility(View.GONE);

            llPointTier.setBackgroundColor(Color.TRANSPARENT);
            llPointTier.setPadding(0, 0, 0, 0);
            llPointTier2.setPadding(0, 0, 0, 0);
        }
    }
}
