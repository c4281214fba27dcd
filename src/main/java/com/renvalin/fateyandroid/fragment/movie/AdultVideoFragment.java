/*
 * Shows one paid video from a list entry. It fetches the movie details once two flags are set:
 * mUserSeen, from setUserVisibleHint, and mViewCreated, from initData. The details fill the header
 * and footer, then either start ExoPlayer or show an animated preview image beside a purchase bar.
 * Player callbacks drive the loading dialog and pause playback while the page is off screen.
 * Buying goes through sendPurchaseRequest; a server refusal opens a buy-points dialog whose choice
 * starts an IabManager purchase, and a completed purchase reveals the purchase bar again.
 */
package com.renvalin.fateyandroid.fragment.movie;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.AdultVideoActivity;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.listener.event.LikeVideoClickEvent;
import com.renvalin.fateyandroid.custom.listener.event.UpdateMovieListEvent;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MovieDetailData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * One object takes the player events, clicks from every button in the layout, and the buy-point
 * dialog's result, so all of them share the fields below.
 */
public class AdultVideoFragment extends BaseSupportFragment implements ExoPlayer.EventListener,
        View.OnClickListener, DialogBuyPoint.DialogCallback {
    private static final String TAG = "AdultVideoFragment";
    /**
     * Milliseconds for each half of the like popup animation: the grow-in and the fade-out.
     */
    private static final int POPUP_DURATION = 500;
    /**
     * Milliseconds, used both as the controller's auto-hide timeout and as the delay before
     * hideView hides the header, footer and controller.
     */
    private static final int HIDE_CONTROLLER_VIEW_DELAY = 3000;
    /**
     * Passed unchanged as the act argument of the like request.
     */
    private static final int LIKE_VIDEO_ACT = 29;
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    /**
     * Counts retries after the first failed detail request, so one load makes at most four
     * requests (the first plus three retries).
     */
    private static final int RETRY_CONNECT_MAX = 3;
    /**
     * Sent as the category argument when opening FemaleDetailActivity from the avatar or name.
     */
    public static final String category = "AdultVideoActivity";
    private RelativeLayout layout;
    private CircularImageView ivAvatar;
    private ImageView ivBack, ivGift;
    private ImageView ivLike;
    private TextView tvName, tvHitokoto;
    private LinearLayout lnFollowAlert;
    private TextView tvLiked, tvReadNum;
    /**
     * Set from the server's liked flag or by a successful like, and it blocks any further like
     * taps.
     */
    private boolean isLiked = false;

    private AdultVideoActivity mActivity;

    /**
     * Price string from the movie detail, formatted into the purchase button label.
     */
    private String point;
    /**
     * Parsed with Long.parseLong when purchasing, so the server's value must be a decimal number.
     */
    private String bbsId;
    private DialogBuyPoint dialogBuyPoint;
    protected static String BUY_POINT_TAG = "Buy Point Dialog";
    /**
     * Loading runs only when both are true: mUserSeen after the first visible hint, mViewCreated
     * after initData.
     */
    private boolean mUserSeen = false, mViewCreated = false;
    /**
     * Created in initData; onActivityResult hands it billing results, and onDestroy releases it.
     */
    private IabManager iabManager;

    // Media player
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Cleared when the preview image is showing or playback ends, and refreshed from the old
     * player in releasePlayer.
     */
    private boolean shouldAutoPlay;
    private SimpleExoPlayerView mPlayerView;
    private View headerView, footerView, controllerView, purchaseLayout;
    private ImageButton loopBtn;
    private DefaultTimeBar defaultTimeBar;
    /**
     * Posted by hideView and run on the main thread, which these view changes require.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the controller's layout space, so the surrounding
            // views do not shift.
            controllerView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Set only by newInstance and not saved in arguments, so a fragment the system recreates has
     * null here and loadDataFromServer then finishes the host.
     */
    private FemaleMediaData femaleMediaData;
    private BandwidthMeter bandwidthMeter;

    /**
     * Local like count, seeded from the server and raised by one on each successful like.
     */
    private int currentLiked;
    /**
     * True between onResume and onPause and following the visible hint. onPlayerStateChanged reads
     * it to stop playback that becomes ready off screen.
     */
    private boolean isVisible = false;
    /**
     * Kept so the token-invalid path can cancel the pending call before sending it again.
     */
    private Call callSendPurchase;
    /**
     * Stops a second purchase tap while one request is in flight. Every callback clears it except
     * onAccessTokenInvalid, whose resend keeps it set.
     */
    private boolean isRequesting = false;
    private boolean isPurchased;
    private Button purchasedBtn;
    private int retryConnectCount;

    /**
     * The data goes straight into the field; callers must use this factory and not the no-argument
     * constructor.
     */
    public static AdultVideoFragment newInstance(FemaleMediaData femaleMediaData) {
        AdultVideoFragment fragment = new AdultVideoFragment();

        fragment.femaleMediaData = femaleMediaData;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adult_video, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an AdultVideoActivity, or this cast throws ClassCastException.
        mActivity = (AdultVideoActivity) context;
    }

    @Override
    public void initView(View view) {
        // This container hosts the loading view and is the target for showBlur and hiddenBlur.
        layout = (RelativeLayout) view.findViewById(R.id.videoSurfaceContainer);
        ivGift = (ImageView) view.findViewById(R.id.ivGiff);

        mPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
        mPlayerView.requestFocus();
        headerView = view.findViewById(R.id.adult_video_header);
        footerView = view.findViewById(R.id.adult_video_footer);
        controllerView = view.findViewById(R.id.adult_video_controller);
        purchaseLayout = view.findViewById(R.id.llPurchase);
        loopBtn = (ImageButton) view.findViewById(R.id.loop);

        defaultTimeBar = (DefaultTimeBar) view.findViewById(R.id.exo_progress);
        // Each scrub move posts the hide runnable again, so header, footer and controller
        // disappear 3000 ms after the first move, even while the user keeps scrubbing.
        defaultTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                hideView();
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {

            }
        });

        ivAvatar = (CircularImageView) view.findViewById(R.id.ivAvatar);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvHitokoto = (TextView) view.findViewById(R.id.tvHitokoto);

        ivBack = (ImageView) view.findViewById(R.id.adult_video_back);
        ivLike = (ImageView) view.findViewById(R.id.adult_video_like);
        lnFollowAlert = (LinearLayout) view.findViewById(R.id.lnFavorWizardFollowAlert);
        tvLiked = (TextView) view.findViewById(R.id.tvLiked);
        tvReadNum = (TextView) view.findViewById(R.id.tvReadNum);

        // All these views share onClick, which switches on the view id.
        tvName.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        controllerView.setOnClickListener(this);
        loopBtn.setOnClickListener(this);

        purchasedBtn = (Button) view.findViewById(R.id.btnPurchase);
        purchasedBtn.setOnClickListener(this);

        // The base class's loading view is attached to the video container; showLoadingDialog and
        // hideLoadingDialog act on it.
        initLoadingView(layout);
    }

    /**
     * Only the first visible hint after view creation loads data. Every other call, whether hidden
     * or visible again, pauses the player, so a page that comes back on screen stays paused until
     * the user presses play.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;

            doLoadData();
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void initData() {
        // Marks the view ready. The doLoadData call below covers the case where the page was
        // visible before its view existed.
        mViewCreated = true;
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The user-agent string is attached to every media request this factory makes.
        mediaDataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        doLoadData();

        initIAB();
    }

    /**
     * Replaces any earlier player with a new one and attaches it to the view. It picks a media
     * source from the URL and starts from the default position, since prepare gets resetPosition
     * true and resetState false.
     */
    private void initializePlayer(String url) {
        releasePlayer();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
        player.addListener(this);

        mPlayerView.setPlayer(player);
        mPlayerView.setControllerShowTimeoutMs(HIDE_CONTROLLER_VIEW_DELAY);
        // Header and footer follow the controller, so they show and hide with it on every timeout
        // or tap.
        mPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                headerView.setVisibility(visibility);
                footerView.setVisibility(visibility);
            }
        });

        // initDataToView hides the preview image before calling here, so on that path autoplay is
        // true. It is false only if the image is still visible.
        if (ivGift.getVisibility() == View.VISIBLE) {
            shouldAutoPlay = false;
        } else {
            shouldAutoPlay = true;
        }
        player.setPlayWhenReady(shouldAutoPlay);

        Uri uri = Uri.parse(url);
        MediaSource mediaSource = buildMediaSource(uri);

        player.prepare(mediaSource, true, false);
        // Applies the saved repeat preference to the new player.
        updateLoop();
    }

    /**
     * Util.inferContentType looks at the URL. A path ending in .m3u8 gives HLS, and an ordinary
     * .mp4 URL gives TYPE_OTHER and a progressive extractor source. DASH or SmoothStreaming URLs,
     * such as one ending in .mpd, throw IllegalStateException here.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Posts a delayed hide without removing earlier posts, so repeated calls each run the runnable
     * once.
     */
    public void hideView() {
        handler.postDelayed(runnable, HIDE_CONTROLLER_VIEW_DELAY);
    }

    /**
     * Saves the player's play-when-ready state into shouldAutoPlay before releasing, then drops
     * both references so a later initializePlayer starts fresh.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Loading-dialog requests go to the host activity. A completed purchase reaches
     * onBuyPointSuccess.
     */
    private void initIAB() {
        iabManager = new IabManager(mActivity, false, new IabManagerCallBack() {
            @Override
            public void initIabFailure() {
                Log.d(TAG, "initIabFailure");
            }

            @Override
            public void showLoadingDialog() {
                mActivity.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                mActivity.hideLoadingDialog();
            }

            @Override
            public void buyComplete(int purchaseValue) {
                Log.d(TAG, "buy point success - point : " + purchaseValue);

                onBuyPointSuccess();
            }
        });
    }

    /**
     * After points are bought, the purchase bar is shown so the user can tap purchase again.
     */
    protected void onBuyPointSuccess() {
        purchaseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marking the page invisible here also means a later STATE_READY pauses rather than plays.
        isVisible = false;
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Billing and the player are both released before the superclass tears the fragment down.
     */
    @Override
    public void onDestroy() {
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }

        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing both flags means the next view creation and visible hint load the details
        // again.
        mViewCreated = false;
        mUserSeen = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with this request code reach the billing manager; results with other codes
        // go no further than this check.
        if (requestCode == 10001) {
            if (iabManager == null) return;

            boolean result = iabManager.handleActivityResult(requestCode, resultCode, data);
            if (!result) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reached through getResult when the user picks an item in the buy-point dialog; does nothing
     * before initIAB.
     */
    public void startQuickBuyPoint(PurchaseModel model) {
        if (iabManager != null) {
            iabManager.createNewPurchaseSession(model);
        }
    }

    /**
     * Called from both setUserVisibleHint and initData; whichever runs second passes the check and
     * loads.
     */
    private void doLoadData() {
        if (mUserSeen && mViewCreated) {
            loadData();
        }
    }

    private void loadData() {
        // If the base class reports the network as ignored, nothing loads and the page stays
        // empty.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadDataFromServer();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void loadDataFromServer() {
        RLog.d(TAG, "loadDataFromServer");

        // Without media data there is nothing to show, so the host activity is closed.
        if (femaleMediaData == null) {
            getActivity().finish();
            return;
        }

        // The loading dialog goes up before the token check, and the null-token path below takes
        // it down again.
        showLoadingDialog(true);

        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        if (accessToken == null) {
            hideLoadingDialog();
            return;
        }

        // The server identifies the movie by the media's kid and the caller by the token.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", accessToken);
        params.put("kid", femaleMediaData.getKid());

        ApiManager.getInstance(getContext()).getMovieDetail(params,
                new ApiHasTokenResponseCallback<ApiResponse<MovieDetailData>>() {
                    @Override
                    public void onSuccess(ApiResponse<MovieDetailData> response) {
                        // A success resets the retry budget, so a later reload gets its full three
                        // retries.
                        retryConnectCount = 0;
                        initDataToView(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        RLog.d(TAG, "onError - " + throwable.getMessage());

                        retryLoadDataFromServer();
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String msg) {
                        RLog.d(TAG, "onErrorFromServer - " + msg);

                        retryLoadDataFromServer();
                    }

                    // The same request is sent again with whatever token Prefs holds at that time.
                    // This path does not touch the retry counter.
                    @Override
                    public void onAccessTokenInvalid() {
                        loadDataFromServer();
                    }
                });
    }

    /**
     * Starting from zero, the first three failures raise the count to 1, 2, then 3 and resend each
     * time. The fourth failure finds 3, which is not below the limit, so it only hides the loading
     * dialog.
     */
    private void retryLoadDataFromServer() {
        if (retryConnectCount < RETRY_CONNECT_MAX) {
            retryConnectCount++;

            loadDataFromServer();
        } else {
            hideLoadingDialog();
        }
    }

    private void setUserInfoView(MovieDetailData movieDetail) {
        // The response can arrive after the fragment is detached, and Glide needs a live activity.
        if (getActivity() == null) return;

        Glide.with(getActivity())
                .load(movieDetail.getUser().getPicName())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.female_default)
                        .error(R.drawable.female_default))
                .into(ivAvatar);

        tvName.setText(movieDetail.getUser().getHandle());

        tvHitokoto.setText(movieDetail.getBody());

        currentLiked = movieDetail.getLike();
        // US grouping, so 12345 is shown as "12,345".
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

        String likedText = numberFormat.format(currentLiked);
        tvLiked.setText(likedText);

        String readText = numberFormat.format(movieDetail.getReadNum());
        tvReadNum.setText(readText);

        // Stored for sendPurchaseRequest, which sends it as a long.
        bbsId = movieDetail.getBbsId();
        isPurchased = movieDetail.getPurchase();
        RLog.d(TAG, "movie - "+movieDetail.getKid()+" is purchase : "+isPurchased);

        point = movieDetail.getPoint();
        // The purchase bar is settled here from the server's flag, before the like state.
        checkIsPurchased();

        isLiked = movieDetail.getLiked();
        // This only ever turns the like on; a response with liked false leaves the icon as it was.
        if (isLiked) {
            ivLike.setSelected(true);
            ivLike.setImageResource(R.drawable.ic_blood_pink);
        }
    }

    private void initDataToView(ApiResponse<MovieDetailData> movieDetailResponse) {
        // Guards against a response arriving after detach; getData is assumed non-null after that.
        if (getContext() == null) return;

        MovieDetailData movieDetail = movieDetailResponse.getData();
        // Starts empty so that a missing movie path, or one with neither URL, falls through to the
        // preview image.
        String videoPath = "";

        // The MPEG URL wins when both are present; the MP4 URL is used only if it is null.
        if (movieDetail.getMoviePath() != null) {
            if (movieDetail.getMoviePath().getMpegUrl() != null) {
                videoPath = movieDetail.getMoviePath().getMpegUrl();
            } else if (movieDetail.getMoviePath().getMp4Url() != null) {
                videoPath = movieDetail.getMoviePath().getMp4Url();
            }
        }

        setUserInfoView(movieDetail);
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        // The preview image must be hidden before initializePlayer, which reads its visibility to
        // choose autoplay.
        if (!videoPath.isEmpty()) {
            ivGift.setVisibility(View.GONE);
            controllerView.setVisibility(View.INVISIBLE);

            showLoadingDialog(true);
            initializePlayer(videoPath);
        } else {
            // With no playable path, the thumbnail's animated image stands in for the video. The
            // controller stays visible without its pause button, and the loading dialog is
            // dismissed because no player will report readiness.
            Glide.with(getContext())
                    .load(movieDetail.getThumbnailsData().getGif())
                    .into(ivGift);

            ivGift.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.VISIBLE);
            controllerView.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            hideLoadingDialog();
        }
    }

    /**
     * Called on load, on controller taps and after each purchase callback; the button text embeds
     * the point price through a format string resource.
     */
    private void checkIsPurchased() {
        if (!isPurchased) {
            purchaseLayout.setVisibility(View.VISIBLE);

            purchasedBtn.setText(getString(R.string.dialog_confirm_purchased_btn_text, point));
        } else {
            purchaseLayout.setVisibility(View.GONE);
        }
    }

    private void sendPurchaseRequest() {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        if (accessToken == null) return;

        // The media's kid and the parsed bbsId together identify what is being bought.
        callSendPurchase = ApiManager.getInstance(getContext()).sendPurchaseContents(accessToken,
                femaleMediaData.getKid(),
                Long.parseLong(bbsId),
                new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        Log.d(TAG, "sendPurchaseRequest - onSuccess : " + response.toString());
                        // This still uses the old isPurchased value; the new value arrives with
                        // the loadData reload below.
                        checkIsPurchased();

                        // Tells subscribers on the default bus that the movie list should update,
                        // passing the argument 4.
                        EventBus.getDefault().post(new UpdateMovieListEvent(4));

                        // Reloads the details so the purchase flag and the video path come from
                        // the server again.
                        loadData();

                        isRequesting = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e(TAG, "sendPurchaseRequest - onError : " + throwable.toString());
                        checkIsPurchased();

                        isRequesting = false;
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String msg) {
                        Log.e(TAG, "sendPurchaseRequest - onErrorFromServer : " + msg);
                        checkIsPurchased();

                        // Any server-side refusal of the purchase is met with the offer to buy
                        // points.
                        showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                                getResources().getString(R.string.buy_point_intro_content_2),
                                getResources().getString(R.string.do_not_buy_point_now));
                        isRequesting = false;
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Cancels the earlier call before resending; isRequesting stays true until
                        // the resend finishes.
                        if (callSendPurchase != null) {
                            callSendPurchase.cancel();
                        }

                        sendPurchaseRequest();
                    }
                });
    }

    /**
     * Looks the dialog up by tag in the activity's framework FragmentManager and creates one only
     * when none is showing, so repeated errors do not stack dialogs.
     */
    private void showBuyPointDialog(String title, String content, String cancelMsg) {
        dialogBuyPoint = (DialogBuyPoint) getActivity().getFragmentManager().findFragmentByTag(BUY_POINT_TAG);
        if (dialogBuyPoint == null) {
            dialogBuyPoint = DialogBuyPoint.newInstance(title, content, cancelMsg, false);
            dialogBuyPoint.setCallback(this);

            dialogBuyPoint.show(getActivity().getFragmentManager(), BUY_POINT_TAG);
        }
    }

    /**
     * Sampling 2 blurs a half-size copy, tinted with white at alpha 30 of 255. It runs off the
     * main thread and fades in over 100 ms.
     */
    public void showBlur() {
        if (layout != null) {
            Blurry.with(getContext())
                    .sampling(2)
                    .color(Color.argb(30, 255, 255, 255))
                    .async()
                    .animate(100)
                    .onto(layout);
        }
    }

    public void hiddenBlur() {
        if (layout != null) {
            Blurry.delete(layout);
        }
    }

    /**
     * Every click from the views wired in initView ends up here; unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adult_video_back:
                getActivity().finish();
                break;
            case R.id.adult_video_like:
                // Taps are ignored once liked, so at most one like request succeeds per load.
                if (!isLiked) {
                    stateLikeClick();
                }
                break;
            case R.id.tvName:
                gotoDetail();
                break;
            case R.id.ivAvatar:
                gotoDetail();
                break;
            // Tapping the controller area re-evaluates the purchase bar.
            case R.id.adult_video_controller:
                checkIsPurchased();
                break;
            case R.id.btnPurchase:
                // A second tap while the purchase is in flight returns early.
                if (isRequesting) return;
                isRequesting = true;
                sendPurchaseRequest();
                break;
            case R.id.loop:
                // Flips the saved preference and applies it at once, both to the player and to the
                // button icon.
                boolean loop = Prefs.getInstance(getActivity()).getVideoRepeat();
                Prefs.getInstance(getActivity()).setVideoRepeat(!loop);
                updateLoop();
                break;
        }
    }

    /**
     * REPEAT_MODE_ONE loops the current video. The icon is updated even when no player exists yet.
     */
    public void updateLoop() {
        boolean loop = Prefs.getInstance(getActivity()).getVideoRepeat();
        if (loop) {
            if (player != null) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
            loopBtn.setImageResource(R.drawable.ic_loop);
        } else {
            if (player != null) {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            loopBtn.setImageResource(R.drawable.ic_unloop);
        }
    }

    /**
     * Opens the poster's profile as a one-member list at index 0. CLEAR_TOP with SINGLE_TOP reuses
     * a FemaleDetailActivity already on the back stack.
     */
    private void gotoDetail() {
        ArrayList<MemberData> listMember = new ArrayList<>();
        listMember.add(femaleMediaData.getUser());

        Intent intent = FemaleDetailActivity.newInstance(getContext(), category, listMember, 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }


    private void stateLikeClick() {
        preLikeRequest();
    }

    /**
     * A failure only clears the like flags and leaves the count alone. A success adds one locally
     * without fetching again, so 99 becomes "100".
     */
    private void processLike(boolean isSuccess) {
        isLiked = isSuccess;
        ivLike.setSelected(isSuccess);
        if (isSuccess) {
            ivLike.setImageResource(R.drawable.ic_blood_pink);
            currentLiked++;
            tvLiked.setText(NumberFormat.getNumberInstance(Locale.US).format(currentLiked));
        }
    }

    /**
     * When the base class reports the network as ignored, this counts as a failed like.
     */
    private void preLikeRequest() {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                sendLikeRequest();
            }

            @Override
            public void networkIgnored() {
                processLike(false);
            }
        });
    }

    /**
     * The poster's uid, the act value 29 and the media's kid are sent. With no token the method
     * returns and no like state changes.
     */
    private void sendLikeRequest() {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        if (accessToken == null) return;

        ApiManager.getInstance(getContext()).addLikeRequest(accessToken,
                femaleMediaData.getUser().getUid(),
                LIKE_VIDEO_ACT,
                femaleMediaData.getKid(),
                new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSuccess(ApiResponse<ResponseData> response) {
                        processLike(true);
                        // Broadcasts the liked media's kid and owner uid on the default bus.
                        EventBus.getDefault().post(new LikeVideoClickEvent(femaleMediaData.getKid(), femaleMediaData.getUser().getUid()));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        processLike(false);
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String msg) {
                        processLike(false);
                    }

                    // A token failure leaves isLiked false, so the user can tap like again.
                    @Override
                    public void onAccessTokenInvalid() {

                    }
                });
    }

    private void showPopupLike() {
        ivLike.setEnabled(false);
        ivLike.setSelected(true);

        lnFollowAlert.setAlpha(0.2f);
        lnFollowAlert.setScaleX(0.2f);
        lnFollowAlert.setScaleY(0.2f);
        lnFollowAlert.setVisibility(View.VISIBLE);

        lnFollowAlert.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(POPUP_DURATION)
                .alpha(1f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hidePopupLike();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    private void hidePopupLike() {
        lnFollowAlert.animate()
                .alpha(0.1f)
                .setDuration(POPUP_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        lnFollowAlert.setVisibility(View.GONE);
                        ivLike.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
        RLog.d(TAG, "onShuffleModeEnabledChanged");
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object o, int i) {
        RLog.d(TAG, "onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        RLog.d(TAG, "onTracksChanged");
    }

    /**
     * Ties the loading dialog to whether the source is loading data.
     */
    @Override
    public void onLoadingChanged(boolean b) {
        RLog.d(TAG, "onLoadingChanged");

        if (b) {
            showLoadingDialog(true);
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * READY while off screen pauses playback that became ready after the user left the page, and
     * READY always hides the loading dialog. BUFFERING shows it. ENDED goes back to the start and
     * pauses. With REPEAT_MODE_ONE the player never reaches ENDED, so this branch runs only when
     * looping is off.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY: {
                if (!isVisible && player != null) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                    }
                }
                hideLoadingDialog();
                break;
            }
            case Player.STATE_BUFFERING: {
                showLoadingDialog(true);
                break;
            }
            case Player.STATE_ENDED:
                if (player != null) {
                    player.seekToDefaultPosition();
                    shouldAutoPlay = false;
                    player.setPlayWhenReady(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A playback error only removes the loading dialog; there is no retry.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        hideLoadingDialog();
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        RLog.d(TAG, "onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        RLog.d(TAG, "onPlaybackParametersChanged");
    }

    /**
     * Schedules hiding header, footer and controller 3000 ms after each seek completes.
     */
    @Override
    public void onSeekProcessed() {
        hideView();
        RLog.d(TAG, "onSeekProcessed");
    }

    /**
     * The dialog hands back the chosen point package, which starts a billing session.
     */
    @Override
    public void getResult(PurchaseModel model) {
        startQuickBuyPoint(model);
    }

    @Override
    public void onError() {

    }
}
