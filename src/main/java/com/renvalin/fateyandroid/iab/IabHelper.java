/*
 * Wraps the Play in-app billing service behind a fixed call order: construct, call startSetup, and
 * only after its listener reports success use queryInventoryAsync, consumeAsync or
 * launchPurchaseFlow, then finish with disposeWhenFinished. The setupDone, service and
 * serviceConnection fields carry the binding state from setup to dispose. flagStartAsync claims
 * the asyncInProgress flag and flagEndAsync releases it, so a second operation started in between
 * throws IabAsyncInProgressException. Inventory queries and consumes run on a new thread and post
 * their listener call to the main looper. A purchase leaves through the activity and returns
 * through handleActivityResult, which verifies the signature before building a Purchase.
 */
package com.renvalin.fateyandroid.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for one-time products: binds the Play billing
 * service, lists owned purchases, starts the buy flow and consumes purchases. Every purchase the
 * service hands over must carry a valid signature under the app's public key, or it is refused.
 * Only one asynchronous operation runs at a time.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    /**
     * Sent as the API version in every call to the service, together with ITEM_TYPE_INAPP, so only
     * one-time products are handled.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * Codes 0 and 3 are compared against service responses; IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * These negative codes are produced by this helper's own checks and catch blocks, never by the
     * service call itself, and every one reads as failure in IabResult.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an asynchronous operation is started while another one is running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Worker threads post listener callbacks through this handler, so listeners always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * Set only in onServiceConnected once isBillingSupported answered OK, and cleared by dispose;
     * every operation checks it before touching service.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Set by disposeWhenFinished while an operation is running, and read by flagEndAsync to finish
     * the dispose afterwards.
     */
    private boolean disposeAfterAsync;
    /**
     * asyncInProgress and asyncOperation are read and written under this object's monitor, since
     * worker threads and the main thread both change them.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * The pending purchase flow: a non-null purchaseListener marks a flow as running, and
     * requestCode is what handleActivityResult matches against.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the helper holds no activity, and bindService and
        // unbindService both go through this one context.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports one-time products. The listener hears
     * "billing unavailable" when no billing service answers.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The system calls this back on the main thread after a successful bind. disposed is
        // checked first because dispose may run before the connection arrives.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether the service supports API version 3 for one-time products; any
                    // non-OK code is passed to the listener unchanged.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Only this path marks setup as done, so every failure above leaves setupDone
                // false and later operations throw IllegalStateException.
                setupDone = true;
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // setPackage limits the bind intent to the Play Store package, so no other app that
        // declares the same action can answer it.
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(BILLING_PACKAGE);
        // When no service resolves the action, the && short-circuits and bindService is never
        // tried; either failure ends up in the "unavailable" branch below.
        boolean bound = !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            // Cleared so that a later dispose does not try to unbind a connection that was never
            // registered.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned one-time purchases on a background thread and reports on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Both checks run before flagStartAsync, so an IllegalStateException here leaves the async
        // flag untouched.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryPurchases fills this inventory in place, and it is handed to the listener
                // even when the result is a failure, holding whatever pages were read before it.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The flag is released on the worker thread before the post, so the listener may
                // start the next operation from inside its callback.
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the listener is not called, although the query itself has
                        // already run.
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes the purchase on a background thread, so the product can be bought again, and
     * reports on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // consume reports every failure as an IabException carrying an IabResult, so
                    // that result goes to the listener as is.
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Play's buy screen for a one-time product. The outcome comes back through the
     * activity's onActivityResult, which must pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // getBuyIntent returns a bundle whose RESPONSE_CODE and BUY_INTENT decide between
            // starting the buy screen and failing at once.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Every failure path releases the async flag before calling the listener, because no
            // activity result will follow to release it.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Both are stored before the buy screen starts, so handleActivityResult can match its
            // result to this flow.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // An empty fill-in Intent and zero flags are passed; the outcome arrives in the
            // activity's onActivityResult with this requestCode.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the buy screen. Returns false when the request code is not the one of
     * the running purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity handle other request codes itself. A null
        // purchaseListener means no flow is running, so a repeated delivery is ignored.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared and the flag released before any callback, so the listener can
        // launch another operation right away.
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // The code is read from the extras; getResponseCode treats a missing bundle or key as OK.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A Purchase is built only when both the activity result and the service code are OK.
        // RESULT_OK with a nonzero code takes the next branch and passes that code on, while
        // RESULT_CANCELED becomes IABHELPER_USER_CANCELLED whatever the code was.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
                return true;
            }
            try {
                // The JSON is parsed only after its signature has checked out.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Marks the running asynchronous operation as finished, so another one may start.
     */
    public void flagEndAsync() {
        // The dispose decision is read under the lock but acted on outside it. dispose is posted
        // to the main thread because flagEndAsync also runs on worker threads.
        boolean dispose;
        synchronized (this) {
            logDebug("Ending async operation: " + asyncOperation);
            asyncOperation = "";
            asyncInProgress = false;
            dispose = disposeAfterAsync;
        }
        if (dispose) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * Unbinds the billing service now, or once the running asynchronous operation has finished.
     * Throws IllegalArgumentException when the service connection is no longer registered.
     */
    public void disposeWhenFinished() {
        // Checking under the lock that flagEndAsync also takes means an operation cannot finish
        // between the check and setting disposeAfterAsync.
        synchronized (this) {
            if (asyncInProgress) {
                disposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        // A second call returns here, so the posted dispose from flagEndAsync and a direct call do
        // not unbind twice.
        if (disposed) {
            return;
        }
        disposed = true;
        setupDone = false;
        // serviceConnection is null when binding failed or dispose already ran, and then
        // unbindService is skipped.
        if (serviceConnection != null) {
            ServiceConnection connection = serviceConnection;
            serviceConnection = null;
            service = null;
            purchaseListener = null;
            // Unbinding comes last, after the fields are cleared, so no later path reads the
            // released service.
            context.unbindService(connection);
        }
    }

    /**
     * Reads the owned purchases page by page and adds each verified one to the inventory.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        // The first call passes a null token; each page's INAPP_CONTINUATION_TOKEN requests the
        // next one until the token is null or empty.
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A signature list shorter than the data list would make signatureList.get(i) go out
            // of range, so that case is refused. A longer signature list is accepted and its extra
            // entries are ignored.
            if (purchaseDataList == null || signatureList == null || signatureList.size() < purchaseDataList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is skipped but the loop goes on. For example,
                // with three items and one bad signature, the inventory holds two purchases and
                // the result is IABHELPER_VERIFICATION_FAILED.
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logDebug("Purchase signature verification failed; item not added.");
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private void consume(Purchase purchase) throws IabException {
        // Only purchases of type "inapp" are consumed; the type comes from the Purchase
        // constructor.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        // An empty token is refused here before any service call is made.
        if (TextUtils.isEmpty(purchase.getToken())) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getOriginalJson(), e);
        }
    }

    /**
     * True when signature is a valid SHA1withRSA signature of signedData under the app's public
     * key. Missing data or a key that is not a valid X.509 RSA key fails.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // With an empty public key every purchase fails verification, so no purchase is ever
        // accepted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The public key is decoded again on each call. Malformed Base64 throws
            // IllegalArgumentException, which is caught below and turns into false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform default charset, so the bytes must match what the service
            // signed for non-ASCII JSON to verify.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * RESPONSE_CODE of a bundle; an absent code means OK (older Play versions leave it out).
     */
    private int getResponseCode(Bundle bundle) {
        // A null bundle and a missing key both yield OK.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any Number is accepted, so an Integer or a Long code both work.
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        // A code of any other type, such as a String, counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * synchronized on the same monitor as flagEndAsync and disposeWhenFinished, so checking and
     * setting the flag happen as one step.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
