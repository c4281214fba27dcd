/*
 * Base for screens that show a server page in an FTWebView, with the title and URL supplied by
 * subclasses. startLoad checks the network and then builds the URL from getWebUrl and the stored
 * access token. The page-load listener drives the loading dialog and the web view's visibility,
 * and sends the inputprofile scheme to registration. When the purchase page is showing, onResume
 * starts a token refresh. preGetNewTokenAuthRequest leads to getNewTokenAuth, which retries on
 * failure; it then either stores the new token and reloads through receiveLoginResponse, or shows
 * a dialog that leads to login. isStartLoad links the two flows: a pending refresh stops initData
 * from loading with the old token.
 */
package com.renvalin.fateyandroid.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.view.FTWebView;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.AuthenticationData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import retrofit2.Call;

/**
 * Base activity that shows a web page in an FTWebView
 *
 */
public abstract class BaseWebViewActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Only this request code makes the web view visible again in onActivityResult.
     */
    private static final int REQUEST_CODE_BUYPOINT_NAVIVE = 1001;
    /**
     * Reset to false on every activity result; this class never sets it to true.
     */
    protected boolean isChooseGoogleStore;

    protected FTWebView mFTWebView;
    protected View mBtnClose;
    protected View mImgBack;

    private static final String TAG = BaseWebViewActivity.class.getSimpleName();

	/**
	 * Placeholder in a prefixed URL that startLoad replaces with the access token.
	 */
	private static final String TOKEN = "##token##";
	/**
	 * A URL from getWebUrl that contains this prefix has it removed and is loaded as the page
	 * address, with the placeholder filled in.
	 */
	private static final String FATEY_WEBVIEW = "fatey://webview?link=";
    /**
     * Retries after the first failed token request, so at most four requests are made in total.
     */
    private static final int RETRY_MAX = 3;

    /**
     * True unless a token refresh is pending; initData loads the page only while it is true.
     */
    private boolean isStartLoad = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight token request so its callback cannot reload or show a dialog after
        // destroy.
        if (callRequest != null) {
            callRequest.cancel();
            callRequest = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Show or hide the bottom menu bar
     */
    private void handleShowButtomBar(){
    	// The show_menu_bar extra defaults to true when it is absent, or when the intent has no
    	// extras at all.
    	Bundle extras = getIntent().getExtras();
    	boolean showBottomBar = true;
    	if(extras != null){
    		showBottomBar = extras.getBoolean("show_menu_bar", true);
    	}
    	findViewById(R.id.ll_menu_bottom).setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
    	handleShowButtomBar();
        if (isStartLoad) {
            startLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a page that has not loaded yet, a null URL makes startsWith throw, and the exception
        // is ignored here.
        try {
            String url = mFTWebView.getUrl();
            if (url.startsWith("https://webapp.example/purchase.php?token=")) {
                preGetNewTokenAuthRequest();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyFinishAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        applyFinishAnimation();
    }

    @Override
    public void initView() {
        setContentView(R.layout.web_view_activity);

        // Init loading view
        initLoadingView((RelativeLayout) findViewById(R.id.fr_webview));

        // Init webview
        mFTWebView = (FTWebView) findViewById(R.id.webview);
        // Kept hidden until a page starts loading, so no blank view shows behind the loading
        // dialog.
        mFTWebView.setVisibility(View.INVISIBLE);

        // Init View
        mBtnClose = findViewById(R.id.btn_close);
        mImgBack = findViewById(R.id.img_back);
        View ivBack = findViewById(R.id.btn_back);
        View ivNext = findViewById(R.id.btn_next);
        View ivHome = findViewById(R.id.btn_home);
        View ivRefresh = findViewById(R.id.btn_refresh);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        // The title is set only when both the view and a subclass title exist.
        if (txtTitle != null && getWebTitle() != null) {
            txtTitle.setText(getWebTitle());
        }

        // Init Listener
        mBtnClose.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        mFTWebView.setOnPageLoadLoadListener(new FTWebView.OnPageLoadListener() {
            @Override
            public void onPageLoadStarted(final String url) {
                RLog.e("onPageLoadStarted " + url);
                mFTWebView.setVisibility(View.VISIBLE);
                showLoadingDialog(true);
            }

            @Override
            public void onPageLoadSuccess(final String url) {
                RLog.e("onPageLoadSuccess " + url);
                // Redirect the button buy point on Webview
                if ("fatey://purchase".equals(url)) {
                    startLoad();
                }
                hideLoadingDialog();
                mFTWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageLoadFailure(final String url) {
                RLog.e("onPageLoadFailure " + url);
                if ("fatey://purchase".equals(url)) {
                    startLoad();
                }
                hideLoadingDialog();
                // Hidden on failure; subclasses react through the onWebPageLoadFailure hook.
                mFTWebView.setVisibility(View.INVISIBLE);
                onWebPageLoadFailure(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning true stops the web view from loading the inputprofile link and opens
                // the register screen instead.
                if (url.startsWith("fatey://inputprofile")) {
                    gotoRegisterScreenActivity();
                    return true;
                }
                return false;
            }
        });

        ivBack.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
    }

    private void gotoRegisterScreenActivity() {
        // Passes login type 1 and the email from the data2 extra, which stays null when the extra
        // is absent.
        int loginType = 1;
        String email = null;
        if (getIntent() != null) {
            email = getIntent().getStringExtra("data2");
        }
        startActivity(RegisterActivity.newInstance_Register(this, loginType, email));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RLog.e("Request code " + requestCode);
        // Runs for every returned result, whatever the request code.
        isChooseGoogleStore = false;
        if (requestCode == REQUEST_CODE_BUYPOINT_NAVIVE) {
            mFTWebView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Load webview and begin refresh token
	 */
	protected void startLoad() {
		checkAndHandleNetworkConnect(new CheckNetworkCallback() {
			@Override
			public void networkConnected() {
				// Read at load time, so a token stored by receiveLoginResponse is used by the
				// reload it triggers.
				String token = Prefs.getInstance(BaseWebViewActivity.this).getAccessToken();
				RLog.d(TAG, "startLoad " + getWebUrl());

				mFTWebView.scrollTo(0, 0);
				String url = getWebUrl();
				// For a URL of the form prefix + page address containing ##token##, the prefix is
				// removed and the placeholder becomes the token. Any other URL gets the token
				// appended, so a URL ending in "token=" carries it as that parameter's value.
				if (url.contains(FATEY_WEBVIEW)) {
					url = url.replace(FATEY_WEBVIEW, "");
					url = url.replace(TOKEN, token);
					mFTWebView.getWvLoadingManager().startLoading(url);
				} else {
					mFTWebView.getWvLoadingManager().startLoading(getWebUrl() + token);
				}
			}

			@Override
			public void networkIgnored() {
				//do nothing
			}
		});
	}

    /**
     * Handle the action when click on item button
     *
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mFTWebView.getWvLoadingManager().goBackNow();
                // The URL is read one second later, not at once, so it reflects the page reached
                // by going back; a purchase page found there is reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String url = mFTWebView.getUrl();
                        // Skipped if the activity is closing or no page is loaded, so the delayed
                        // task never touches a dead screen.
                        if (isFinishing() || isDestroyed() || url == null) {
                            return;
                        }
                        if (url.startsWith("https://webapp.example/purchase.php?token=")) {
                            mFTWebView.getWvLoadingManager().reLoadNow();
                        }
                    }
                }, 1000L);
                break;

            case R.id.btn_close:
                finish();
                break;

            case R.id.btn_home:
                startLoad();
                break;

            case R.id.btn_next:
                mFTWebView.getWvLoadingManager().goNextNow();
                break;
            case R.id.btn_refresh:
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        String token = Prefs.getInstance(BaseWebViewActivity.this).getAccessToken();
                        mFTWebView.scrollTo(0, 0);
                        // With no page loaded, refresh falls back to the base URL with the token
                        // appended; otherwise the current page is reloaded unchanged.
                        if (mFTWebView.getUrl() == null || "".equals(mFTWebView.getUrl().trim())) {
                            mFTWebView.getWvLoadingManager().startLoading(getWebUrl() + token);
                        } else {
                            mFTWebView.getWvLoadingManager().reLoadNow();
                        }
                    }

                    @Override
                    public void networkIgnored() {
                        //do nothing
                    }
                });
                break;

            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Check the network state and get new access token
     */
    protected void preGetNewTokenAuthRequest() {
        // Cleared before the network check, so an initData that runs meanwhile does not load with
        // the old token; receiveLoginResponse sets it back.
        isStartLoad = false;
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                getNewTokenAuth();
            }

            @Override
            public void networkIgnored() {
                // do nothing
            }
        });
    }

    /**
     * Holds the latest token request so onDestroy can cancel it; each retry replaces it.
     */
    protected Call callRequest;
    /**
     * Only ever increased, never reset in this class, so the retry allowance is shared by all
     * refreshes in one activity's life.
     */
    private int retryLoginCount;

    /**
     * Call request server and login to get new access token.
     */
    protected void getNewTokenAuth() {
        // Uses the stored login id and the stored encrypted password, so no user input is needed
        // to refresh.
        String email = Prefs.getInstance(this).getLoginId();
        String encryptedPassword = Prefs.getInstance(this).getLoginPass();

        callRequest = ApiManager.getInstance(this).createNewAccessToken(email, encryptedPassword, "m",
                new ApiResponseCallback<ApiResponse<AuthenticationData>>() {
                    @Override
                    public void onSuccess(ApiResponse<AuthenticationData> result) {
                        //login success
                        receiveLoginResponse(result);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // retry when error
                        if (retryLoginCount < RETRY_MAX) {
                            retryLoginCount++;
                            getNewTokenAuth();
                        } else {
                            handleLoginRequestError();
                        }
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String message) {
                        // retry when error
                        if (retryLoginCount < RETRY_MAX) {
                            retryLoginCount++;
                            getNewTokenAuth();
                        } else {
                            handleLoginRequestError();
                        }
                    }
                });
    }

    /**
     * Handle action receive login response
     *
     */
    private void receiveLoginResponse(ApiResponse<AuthenticationData> response) {
        Log.d(TAG,"receiveLoginResponse new token received");
        Prefs.getInstance(this).setUserId(response.getData().getUid());
        Prefs.getInstance(this).setAccessToken(response.getData().getToken());
        // Re-enabled before startLoad, which reads the freshly stored token.
        isStartLoad = true;
        startLoad();
    }

    /**
     * Handle the login error
     *
     */
    private void handleLoginRequestError() {
        // The dialog has only a try-again action; it opens the login screen for a result with
        // request code 1. That does not match REQUEST_CODE_BUYPOINT_NAVIVE, so the result only
        // resets isChooseGoogleStore.
        Utils.showCustomDialog(this,
                getResources().getString(R.string.no_network_title),
                getResources().getString(R.string.no_network_message),
                getResources().getString(R.string.try_again),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int loginType = 2;
                        Intent intentLogin = RegisterActivity.newInstance_Login(BaseWebViewActivity.this, loginType);
                        startActivityForResult(intentLogin, 1);
                    }
                },
                null);
    }

    /**
     * The URL must either end where the appended token belongs or use the webview prefix with the
     * ##token## placeholder.
     */
    protected abstract String getWebTitle();
    protected abstract String getWebUrl();
    /**
     * Empty by default; called after a failed load has hidden the web view.
     */
    protected void onWebPageLoadFailure(String url) {

    }
}
