/*
 * Drives in-app point purchases through IabHelper: setup queries the inventory and consumes any
 * leftover owned items, and then each purchase runs through a server session, the Play purchase
 * flow, a consume, and a server receipt check. createNewPurchaseSession asks the server for a buy
 * id and stores it with the chosen tier in currentBuyId and currentTier, which verifyReceipt reads
 * later, so a second session started before verification overwrites them. Verification needs a
 * network connection, and failed verifications are retried from a dialog, counted by retryCount.
 * The hosting activity has to forward activity results to handleActivityResult and call destroy
 * when done, and the callback receives loading, failure and point updates.
 */
package com.renvalin.fateyandroid.iab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.PointData;
import com.renvalin.fateyandroid.data.network.model.PurchaseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

public class IabManager {

    /**
     * Request code given to launchPurchaseFlow, so the purchase result comes back to the activity
     * with this code.
     */
    public static final int PURCHASE_FLOW_REQUEST = 10001;
    private IabHelper mIabHelper;
    /**
     * Counts verification retries for the current purchase; createNewPurchaseSession resets it to
     * 0, and MAX_RETRY caps the retry prompts at three.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY = 3;
    private Activity context;
    private IabManagerCallBack callBack;
    /**
     * Buy id returned by the server for the latest session, sent back with the receipt in
     * verifyReceipt.
     */
    private long currentBuyId;
    /**
     * Tier of the latest successful session, used after verification to report the paid amount.
     */
    private PurchaseModel currentTier;
    /**
     * Overwritten on every session: true only when the tier's sku is value_tier3000.
     */
    private boolean isSpecial;
    private OnDialogOkListener onDialogOkListener;
    boolean canGoSpecialPointScr;

    public interface BuyPointListener {
        void onBuyPointSuccess();
    }

    /**
     * Set by the setup outcome; while it is true, createNewPurchaseSession shows the Play error
     * dialog instead of buying. It starts false, so a purchase attempted before setup finishes is
     * not blocked by it.
     */
    private boolean initError;

    public IabManager(Activity context, boolean isSpecial, IabManagerCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.initError = false;
        this.isSpecial = isSpecial;
        // Setup starts right away and finishes asynchronously, so the manager may be used before
        // inventory cleanup is done.
        mIabHelper = new IabHelper(this.context, "YOUR_BASE64_PUBLIC_KEY");
        mIabHelper.enableDebugLogging(true);
        setupIAB();
    }

    /**
     * Init IAB
     */
    public void setupIAB() {
        // Skipped after destroy, which nulls mIabHelper.
        if (mIabHelper != null) {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // The helper is checked again because destroy may have run while setup was
                    // pending.
                    if (result.isSuccess() && mIabHelper != null) {
                        initError = false;
                        // IAB is fully set up. Now, let's get an inventory of stuff we own
                        try {
                            // The inventory is queried only after a successful setup; its listener
                            // consumes leftover purchases.
                            mIabHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            RLog.d("Error querying inventory. Another async operation in progress.");
                        }
                    } else {
                        // Reports the failure and sets initError, so later purchase attempts show
                        // the Play error dialog instead of starting.
                        callBack.initIabFailure();
                        initError = true;
                    }
                }
            });
        }
    }

    /**
     * Consume owned skus that were left unconsumed
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The helper was disposed in the meantime, so nothing is done.
            if (mIabHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // Fixed list of consumable skus checked for leftover ownership; a product sku missing
            // from this list is never consumed by the startup pass.
            String[] listSku = new String[]{"fatex120",
                    "fatex500",
                    "fatex1400",
                    "fatex3000",
                    "fatex5000",
                    "fatex9800",
                    "value_tier3000"};
            for (int i = 0; i < listSku.length; i++) {
                // A null result means the sku is not owned and is skipped.
                Purchase gasPurchase = inventory.getPurchase(listSku[i]);
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                    // Leftovers are consumed with the no-op listener, so no receipt is sent to the
                    // server and no points are granted for them here.
                    try {
                        // consume the purchase
                        mIabHelper.consumeAsync(gasPurchase, mConsumeFinishedWithoutVerifyListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        RLog.d("Error consuming gas. Another async operation in progress.");
                    }
                }
            }
        }
    };


    /**
     * Process if purchase failure
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // After destroy, only the loading dialog is cleared.
            if (mIabHelper == null) {
                callBack.hideLoadingDialog();
                return;
            }
            // Any failed result ends the purchase with the failure dialog, and nothing is
            // consumed.
            if (result.isFailure() || !verifyDeveloperPayload(info)) {
                callBack.hideLoadingDialog();
                Utils.showCustomDialog(context, null, context.getString(R.string.alert_iap_fail), context.getString(R.string.ok), null, null, null);
                return;
            }

            //Purchase OK, consume it
            try {
                // The purchase is consumed first; server verification follows in
                // mConsumeFinishedListener only if the consume succeeds.
                mIabHelper.consumeAsync(info, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The purchase stays owned, and a later setup pass consumes it without
                // verification if its sku is in the list.
                callBack.hideLoadingDialog();
            }
        }
    };

    /**
     * Process when consumed success
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(final Purchase info, IabResult result) {
            if (mIabHelper == null) {
                callBack.hideLoadingDialog();
                return;
            }
            // verifyReceipt hides the loading dialog itself once it succeeds or gives up.
            if (result.isSuccess()) {
                //If consume success, verify purchased info
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        verifyReceipt(info);
                    }

                    @Override
                    public void networkIgnored() {
                        // The user closed the network dialog, so the consumed purchase is not sent
                        // for verification.
                        Utils.showCustomDialog(context, null, context.getString(R.string.alert_buy_cannot_complete), context.getString(R.string.ok), null, null, null);
                    }
                });

            } else {
                callBack.hideLoadingDialog();
                Utils.showCustomDialog(context, null, context.getString(R.string.alert_iap_fail), context.getString(R.string.ok), null, null, null);
            }
        }
    };

    /**
     * Consume only, without verifying purchased info
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedWithoutVerifyListener = new IabHelper.OnConsumeFinishedListener() {

        // Used only for leftover purchases consumed at startup; the result is ignored.
        @Override
        public void onConsumeFinished(Purchase info, IabResult result) {
            // Nothing to do
        }
    };

    /**
     * Start buy
     */
    private void startPurcharse(final String sku) {
        // Clears the helper's in-progress async flag before launching, so a stale operation does
        // not block the new purchase flow.
        mIabHelper.flagEndAsync();
        try {
            // The developer payload is an empty string; the outcome arrives in
            // mPurchaseFinishedListener once handleActivityResult passes the activity result on.
            mIabHelper.launchPurchaseFlow(context, sku, PURCHASE_FLOW_REQUEST, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            RLog.e("Error launching purchase flow. Another async operation in progress.");
        }

    }

    /**
     * Verify developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    public void createNewPurchaseSession(final PurchaseModel tierModel) {
        // Overload for callers that leave canGoSpecialPointScr false.
        createNewPurchaseSession(tierModel, false);
    }

    /**
     * Create new session then call buy
     */
    public void createNewPurchaseSession(final PurchaseModel tierModel, boolean canGoSpecialPointScr) {
        // Stored before the checks, so it reflects the latest call even when the purchase stops
        // early.
        this.canGoSpecialPointScr = canGoSpecialPointScr;
        // An init failure stops here before the loading dialog is shown.
        if (initError) {
            Utils.showCustomDialog(this.context, null, this.context.getString(R.string.alert_google_play_error), this.context.getString(R.string.ok), null, null, null);
            return;
        }

        callBack.showLoadingDialog();
        // With no network, the loading dialog is hidden and no message is shown.
        if (!DeviceUtil.isNetworkConnected(context)) {
            callBack.hideLoadingDialog();
            return;
        }
        // Each new purchase gets a fresh retry budget.
        this.retryCount = 0;
        //call create new purchase session, get buyId
        String token = Prefs.getInstance(context).getAccessToken();

        // The item id sent to the server is set only for value_tier3000, and isSpecial follows the
        // same test; for example, a tier with sku fatex500 sends null and sets isSpecial to false.
        final String []sku = {null};
        if (!"value_tier3000".equals(tierModel.getSku())) {
            sku[0] = null;
            isSpecial = false;
        }
        else {
            sku[0] = "value_tier3000";
            isSpecial = true;
        }

        RLog.d("create-isSpecial", ""+isSpecial);
        RLog.d("create-payway", "w");
        RLog.d("create-money", ""+tierModel.getPayMoney());
        RLog.d("create-os", "2");
        RLog.d("create-itemId", ""+sku[0]);

        // Sends payway "w", the tier's amount, os 2 and the item id; a success returns the buy id
        // that verification needs later.
        ApiManager.getInstance(this.context).createNewPurchaseRequest(token, "w", tierModel.getPayMoney(), 2, sku[0], new ApiHasTokenResponseCallback<ApiResponse<PurchaseData>>() {
            @Override
            public void onSuccess(ApiResponse<PurchaseData> dataApiResponse) {
                // Buy id and tier are stored before the purchase flow starts, because
                // verifyReceipt reads them after the consume.
                currentBuyId = dataApiResponse.getData().getBuyId();
                currentTier = tierModel;
                startPurcharse(tierModel.getSku());
            }

            @Override
            public void onError(Throwable e) {
                callBack.hideLoadingDialog();
                Utils.showCustomDialog(context, null, context.getString(R.string.alert_iap_fail), context.getString(R.string.ok), null, null, null);
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                callBack.hideLoadingDialog();
                Utils.showCustomDialog(context, null, context.getString(R.string.alert_iap_fail), context.getString(R.string.ok), null, null, null);
            }

            @Override
            public void onAccessTokenInvalid() {
                // Repeats the whole session call, reading the access token from Prefs again.
                createNewPurchaseSession(tierModel, canGoSpecialPointScr);
            }
        });
    }

    /**
     * Verify purchased info
     */
    private void verifyReceipt(final Purchase info) {
        // call verify receipt, after that update point
        String token = Prefs.getInstance(context).getAccessToken();

        RLog.d("create-buyid", ""+currentBuyId);
        RLog.d("create-type", "2");
        RLog.d("create-receipt", ""+info.getOriginalJson());
        RLog.d("create-signature", ""+info.getSignature());
        RLog.d("create-developperId ", "190254896217");

        // Sends the session's buy id, type 2, the purchase's original JSON and its signature, and
        // a fixed numeric id.
        ApiManager.getInstance(context).verifyPurchaseReceiptRequest(token, currentBuyId, 2, info.getOriginalJson(), info.getSignature(), 190254896217L, new ApiHasTokenResponseCallback<ApiResponse<PointData>>() {
            @Override
            public void onSuccess(ApiResponse<PointData> dataApiResponse) {
                // The loading dialog stays up during retries and is hidden only here or on the
                // final failure.
                callBack.hideLoadingDialog();

                // currentTier stays null only if no session has succeeded in this manager.
                if (currentTier != null) {
                    RLog.d("adjust-purchase-event", currentTier.getPayMoney());
                    Utils.trackingPurchasedPoint(currentTier.getPayMoney());
                }
                // Inside AdultVideoActivity no success dialog is shown, so onDialogOkListener is
                // not called there, but buyComplete still runs.
                if (!(context instanceof AdultVideoActivity))
                    Utils.showCustomDialog(context, null, context.getString(R.string.alert_buy_success), context.getString(R.string.ok), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onDialogOkListener != null)
                                onDialogOkListener.onBuyPointDialogOk();
                        }
                    }, null);
                // Passes the point value returned by the server to the callback.
                callBack.buyComplete(dataApiResponse.getData().getPoint());
            }

            @Override
            public void onError(Throwable e) {
                // With MAX_RETRY 3, failures with retryCount 0, 1 and 2 each show a retry prompt,
                // and the fourth failure (count 3) shows the final dialog, so there are at most
                // four attempts.
                if (retryCount < MAX_RETRY) {
                    retryCount++;
                    showAlertRetryVerify(info);
                } else {
                    callBack.hideLoadingDialog();
                    Utils.showCustomDialog(context, null, context.getString(R.string.alert_buy_cannot_complete), context.getString(R.string.ok), null, null, null);
                }
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                if (retryCount < MAX_RETRY) {
                    retryCount++;
                    showAlertRetryVerify(info);
                } else {
                    callBack.hideLoadingDialog();
                    Utils.showCustomDialog(context, null, context.getString(R.string.alert_buy_cannot_complete), context.getString(R.string.ok), null, null, null);
                }
            }

            @Override
            public void onAccessTokenInvalid() {
                // An invalid token repeats the call without using up a retry.
                verifyReceipt(info);
            }
        });
    }

    /**
     * Alert retry verify function
     */
    private void showAlertRetryVerify(final Purchase info) {
        // The dialog has only a retry button; a tap checks the network and then verifies the same
        // purchase again.
        Utils.showCustomDialog(context, null, context.getString(R.string.verify_iap_failure), context.getString(R.string.retry), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        verifyReceipt(info);
                    }

                    @Override
                    public void networkIgnored() {
                        Utils.showCustomDialog(context, null, context.getString(R.string.alert_buy_cannot_complete), context.getString(R.string.ok), null, null, null);
                    }
                });

            }
        }, null);
    }

    /**
     * Nulling the helper makes the setup, inventory, purchase and consume listeners return early
     * if they fire later.
     */
    public void destroy() {
        if (mIabHelper != null) {
            try {
                mIabHelper.disposeWhenFinished();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // After destroy, returns true without passing the result to the helper.
        if (mIabHelper == null) return true;
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * When offline, shows a dialog whose try-again button re-checks and reopens the dialog until
     * the device is connected or the user closes it, which calls networkIgnored.
     */
    private void checkAndHandleNetworkConnect(final CheckNetworkCallback callback) {
        if (DeviceUtil.isNetworkConnected(context)) {
            callback.networkConnected();
            return;
        }

        Utils.showCustomDialog(context, context.getString(R.string.no_network_title),
                context.getString(R.string.no_network_message),
                context.getString(R.string.try_again),
                context.getString(R.string.close_dialog),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isNetworkConnected(context)) {
                            callback.networkConnected();
                        } else {
                            checkAndHandleNetworkConnect(callback);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.networkIgnored();
                    }
                });
    }

    /**
     * The listener is called when the user taps OK on the purchase-success dialog.
     */
    public void setOnDialogOkListener(OnDialogOkListener onDialogOkListener) {
        this.onDialogOkListener = onDialogOkListener;
    }

    public interface OnDialogOkListener {
        void onBuyPointDialogOk();
    }
}
