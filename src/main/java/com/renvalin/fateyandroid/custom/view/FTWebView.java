/*
 * A WebView that tracks page loading and routes in-page links either to app screens or to the
 * external browser. The two inner clients feed WebView callbacks into WvLoadingManager. The
 * manager keeps the load flags, shows or hides an optional progress view, notifies an optional
 * OnPageLoadListener and refreshes the enabled state of optional back and forward buttons. Those
 * views and the listener are plain fields set through the setters, so each may be null and every
 * use is null-checked. Clicks on the attached back, next and reload views pass through onClick to
 * the manager.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FreePointSMSActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.about.BaseWebViewActivity;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

public class FTWebView extends WebView implements View.OnClickListener {
    public FTWebView(Context context) {
        super(context);
        init();
    }

    public FTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The manager is created before the edit-mode return, so getWvLoadingManager is non-null
        // even in a layout preview, where the rest of the setup is skipped.
        mWvLoadingManager = new WvLoadingManager();

        if (isInEditMode()) {
            return;
        }

        // Hardware layers are used from KitKat on, and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setWebViewClient(new WVClient());
        setWebChromeClient(new ChromeClient());
        getSettings().setUserAgentString(Utils.getUserAgent(getContext()));
        // load pictures automatically
        getSettings().setLoadsImagesAutomatically(true);
        // render javascript
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public WvLoadingManager getWvLoadingManager() {
        return mWvLoadingManager;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the views given to the setters, and a view
        // that is none of the three is ignored.
        if (v == mBtnBack) {
            mWvLoadingManager.goBackNow();

        } else if (v == mBtnNext) {
            mWvLoadingManager.goNextNow();

        } else if (v == mBtnReload) {
            mWvLoadingManager.reLoadNow();
        }
    }

    /**
     * A load counts as successful only after both progress 100 and onPageFinished have arrived, in
     * either order. If onPageFinished comes first, mIsLoading is still true, so only mPageFinised
     * is set; progress 100 then clears mIsLoading and reports success. If progress 100 comes
     * first, mPageFinised is false, so nothing happens until setPageFinished sees that mIsLoading
     * is false.
     */
    public class WvLoadingManager {
        boolean mIsLoading = false;
        boolean mPageFinised = false;
        boolean mIsLoadError = false;
        boolean mIsTitleFound = false;
        boolean showTime = false;
        long timeStart = 0;
        boolean isReload = false;

        /**
         * Runs for every new load, including those seen by onPageStarted. It resets every flag so
         * that an earlier error does not carry over, and it records the start time used by the
         * early-success check in setProgress.
         */
        private void setStatusStartLoading(String url) {
            mIsLoading = true;
            mPageFinised = false;
            mIsLoadError = false;
            mIsTitleFound = false;
            showTime = false;
            timeStart = System.currentTimeMillis();

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            if (mOnPageLoadLoadListener != null) {
                mOnPageLoadLoadListener.onPageLoadStarted(url);
            }

            hideHeader();

            calculateNavigation();
        }

        private void setStatusLoadingFinishedSuccess() {
            mIsLoading = false;
            // mPageFinised is cleared so that a later progress 100 for the same page does not
            // report success again through setProgress.
            mPageFinised = false;
            isReload = false;

            hideHeader();

            if (mProgressBar != null) {

                mProgressBar.setVisibility(View.GONE);
            }

            // A load already flagged as failed still hides the progress view but does not report
            // success.
            if (mOnPageLoadLoadListener != null && !mIsLoadError) {
                mOnPageLoadLoadListener.onPageLoadSuccess(getUrl());
            }

            calculateNavigation();
        }

        void setStatusLoadingError(String vsMsg) {
            // loading has stopped because of an error
            mIsLoading = false;
            mPageFinised = false;
            // mIsLoadError stays true until the next setStatusStartLoading, which blocks the
            // success callbacks for the rest of this load.
            mIsLoadError = true;

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            hideHeader();

            if (mOnPageLoadLoadListener != null) {
                mOnPageLoadLoadListener.onPageLoadFailure(vsMsg);
            }

            calculateNavigation();
        }

        /**
         * Starts a fresh load rather than a reload. The status is reset before loadUrl, so
         * callbacks fired by that load see clean flags.
         */
        public void startLoading(String url) {
            isReload = false;
            setStatusStartLoading(url);
            loadUrl(url);
        }

        void setProgress(int nProgress) {
            // on finished loading
            if (nProgress == 100) {
                mIsLoading = false;
                // if finished page, set loading finish
                if (mPageFinised && !mIsLoadError) {
                    setStatusLoadingFinishedSuccess();
                }
            }

            // Once progress reaches 25 and more than 1500 ms have passed since the start, the
            // progress bar is hidden and success is reported early. showTime limits this to once
            // per load.
            if (nProgress >= 25 && System.currentTimeMillis() - timeStart > 1500 && !showTime) {
                if (showTime == false) {
                    showTime = true;
                }

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                if (mOnPageLoadLoadListener != null && !mIsLoadError) {
                    mOnPageLoadLoadListener.onPageLoadSuccess(getUrl());
                }
            }
            // Runs on every progress tick, so the header is hidden and the buttons are refreshed
            // repeatedly while the page renders.
            hideHeader();
            calculateNavigation();
        }

        public void goBackNow() {
            if (canGoBack()) {
                goBack();
            }
        }

        public void goNextNow() {
            if (canGoForward()) {
                goForward();
            }
        }

        /**
         * Marks the load as a reload and resets the status with the current URL before asking the
         * WebView to reload.
         */
        public void reLoadNow() {
            isReload = true;
            hideHeader();
            setStatusStartLoading(getUrl());
            reload();
        }

        /**
         * set status of view is load complete
         */
        void setPageFinished() {
            // mPageFinised is set first, so that if progress 100 arrives after this call,
            // setProgress can still complete the load.
            mPageFinised = true;
            hideHeader();
            if (!mIsLoading && !mIsLoadError) {
                setStatusLoadingFinishedSuccess();
            }
        }

        /**
         * enable or disable the go back/go next buttons depending on the history
         */
        private void calculateNavigation() {
            // The button states mirror the WebView history, and this runs after each status change
            // so they follow navigation.
            if (mBtnNext != null) {
                if (!canGoForward()) {
                    mBtnNext.setEnabled(false);
                } else {
                    mBtnNext.setEnabled(true);
                }
            }

            if (mBtnBack != null) {
                if (!canGoBack()) {
                    mBtnBack.setEnabled(false);
                } else {
                    mBtnBack.setEnabled(true);
                }
            }
        }

        private void hideHeader() {
            // Delegates to Utils with this view, and is called on every state change.
            Utils.hideWvHeader(FTWebView.this);
        }
    }

    private class ChromeClient extends WebChromeClient {
        ChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress tick is forwarded to the manager before the superclass call.
            if (mWvLoadingManager != null) {
                mWvLoadingManager.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class WVClient extends WebViewClient {
        WVClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Purchase links open the points purchase page and are consumed without loading
            // anything.
            if (url.startsWith("fatey://purchase")) {
                gotoBuyPointPageActivity();
                return true;
            }

            // Apart from the asset host link, these branches do not return, so the listener check
            // and the http(s) handling below still run for the same URL.
            if (url.startsWith("https://assets.app-host.example")){
                openBrowser(url);
                return true;
            } else if (url.startsWith("fatey://sms")){
                goToFreePointSMSActivity();
            } else if (url.startsWith("fatey://safari")){
                String [] aUrl = url.split("link=");
                if (aUrl.length > 1 && isWebLink(aUrl[1])) {
                    openBrowser(aUrl[1]);
                }
            } else if (url.startsWith("fatey://top") || url.startsWith("fatey://new") || url.startsWith("fatey://call")) {
                gotoMainActivity(url);
            }
            // The listener can claim any URL by returning true, including custom links already
            // acted on above.
            if (mWvLoadingManager != null && mOnPageLoadLoadListener != null) {
                if (mOnPageLoadLoadListener.shouldOverrideUrlLoading(url)) {
                    return true;
                }
            }
            // http and https links go through startLoading, so the manager resets its state first.
            // The method returns true for every URL, so the WebView never navigates on its own
            // from here.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (mWvLoadingManager != null) {
                    mWvLoadingManager.startLoading(url);
                }
                RLog.e("ftwebview shouldOverrideUrlLoading "+url);
                return true;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            RLog.e("ftwebview onPageStarted "+url);
            if (mWvLoadingManager != null) {
                // A load begun by startLoading passes through setStatusStartLoading twice, once
                // there and again here when the page starts.
                mWvLoadingManager.setStatusStartLoading(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures mark the load as failed, so errors for images, scripts or
            // subframes do not.
            if (mWvLoadingManager != null && request.isForMainFrame()) {
                mWvLoadingManager.setStatusLoadingError(getUrl() != null ? getUrl() : null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries no frame information, so any error it reports marks the
            // load as failed.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWvLoadingManager != null) {
                mWvLoadingManager.setStatusLoadingError(failingUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            RLog.e("origin url="+view.getUrl()+", curent url= "+url);
            // page finished
            if (mWvLoadingManager != null) {
                mWvLoadingManager.setPageFinished();
            }
        }

        /**
         * Inflates the purchase prompt layout. Its OK button opens the purchase page and dismisses
         * the dialog, and nothing is shown when there is no context.
         */
        private void showDialogBeforeBuyPoint() {
            if (getContext() == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_promote_purchases, null);
            builder.setView(dialogContentView);
            final Dialog dialog = builder.create();
            View okButton = dialogContentView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WVClient.this.gotoBuyPointPageActivity();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private void gotoMainActivity(String vsData) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context. CLEAR_TOP
            // brings an existing MainActivity forward and closes the activities above it, and the
            // fatey URI is passed along as the data.
            Intent broadcastIntent = new Intent(getContext().getApplicationContext(), MainActivity.class);
            broadcastIntent.setData(Uri.parse(vsData));
            broadcastIntent.setAction(Intent.ACTION_VIEW);
            broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(broadcastIntent);
        }

        private void gotoBuyPointPageActivity() {
            if (getContext() == null) {
                return;
            }

            Intent intent = new Intent(getContext(), BuyPointPageActivity.class);
            getContext().startActivity(intent);
        }

        private void goToFreePointSMSActivity() {
            if (getContext() == null) {
                return;
            }

            Intent intent = new Intent(getContext(), FreePointSMSActivity.class);
            getContext().startActivity(intent);
        }

        private boolean isWebLink(String vsLink) {
            String scheme = Uri.parse(vsLink).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        /**
         * Requires the view's context to be a BaseWebViewActivity, because after starting the
         * browser intent it casts the context and finishes that activity.
         */
        protected void openBrowser(String vsLink) {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(vsLink));
            getContext().startActivity(intent);
            ((BaseWebViewActivity) getContext()).finish();
        }
    }

    private WvLoadingManager mWvLoadingManager;
    private View mProgressBar;
    private View mBtnBack;
    private View mBtnNext;
    private View mBtnReload;
    private OnPageLoadListener mOnPageLoadLoadListener;

    /**
     * The listener is removed from the previous back view before it is attached to the new one, so
     * a replaced view no longer drives navigation. Passing null only detaches.
     */
    public void setBtnBack(View v) {

        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(null);
        }

        if (v != null) {
            v.setOnClickListener(this);
        }

        mBtnBack = v;
    }

    public void setBtnNext(View v) {
        if (mBtnNext != null) {
            mBtnNext.setOnClickListener(null);
        }

        if (v != null) {
            v.setOnClickListener(this);
        }

        mBtnNext = v;
    }

    public void setBtnReload(View v) {
        if (mBtnReload != null) {
            mBtnReload.setOnClickListener(null);
        }

        if (v != null) {
            v.setOnClickListener(this);
        }

        mBtnReload = v;
    }

    public void setOnPageLoadLoadListener(OnPageLoadListener onPageLoadLoadListener) {
        this.mOnPageLoadLoadListener = onPageLoadLoadListener;
    }

    /**
     * These callbacks come from the manager. Returning true from shouldOverrideUrlLoading stops
     * any further handling of an in-page link, and onPageLoadFailure receives the failing or
     * current URL rather than an error message.
     */
    public interface OnPageLoadListener {
        void onPageLoadStarted(String viewUrl);

        boolean shouldOverrideUrlLoading(String viewUrl);

        void onPageLoadSuccess(String viewUrl);

        void onPageLoadFailure(String viewUrl);
    }
}
