/*
 * Shows one female member on a page of FemaleDetailActivity's swipe pager. newInstance packs the
 * member into the arguments, onCreate unpacks it, initView wires views and tabs, and initData
 * shows the partial member from the list at once and attaches the three tab fragments. The
 * activity then drives the page through setPageVisible, onResumeActivity and onPauseActivity: when
 * the page is shown and not yet loaded, loadFemale reads the full member and the favorite state
 * side by side, and bindFemale refreshes the status message, gallery, movie and tabs. isLoading
 * keeps member reads to one at a time and isLoaded stops further reads after one success, while
 * the first page also releases the activity's postponed enter transition once its image has
 * settled.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.PushSettingActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.custom.adapter.GalleryListAdapter;
import com.renvalin.fateyandroid.custom.listener.event.ReloadFavoriteEvent;
import com.renvalin.fateyandroid.custom.view.CustomSwipeViewPager;
import com.renvalin.fateyandroid.custom.view.DialogFemaleDetail;
import com.renvalin.fateyandroid.custom.view.OptionFemaleDetailPopup;
import com.renvalin.fateyandroid.custom.view.VideoController;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.network.model.Gallery;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.FragmentUtil;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * One page of FemaleDetailActivity's pager: a female member's large image (zoomed on a tap; her
 * profile movie plays over it when she has one) and gallery, her status message, the profile /
 * blog / video tabs and the message and call buttons. The full member is read from the server when
 * the page first becomes visible. The toolbar menu opens the option popup (favorite, block,
 * report, push settings, points).
 */
public class FemaleDetailFragment extends BaseSupportFragment implements
        FemaleDetailTabBlogFragment.OnShowBlogCount, FemaleDetailTabVideoFragment.OnShowVideoCount {

    /**
     * Argument keys: the member is stored as a Parcelable, the category as the opener's name.
     */
    private static final String ARG_MEMBER = "member";
    private static final String ARG_CATEGORY = "category";
    /**
     * Tab positions, in the order initView adds the tabs; showTab and setTabCount rely on that
     * same order.
     */
    private static final int TAB_PROFILE = 0;
    private static final int TAB_BLOG = 1;
    private static final int TAB_VIDEO = 2;

    /**
     * Told of the full member when this page loads it while shown, and again whenever an already
     * loaded page is shown again.
     */
    public interface OnLoadFemaleListener {
        void loadFemaleSuccess(MemberData memberData);
    }

    public interface OnGalleryClickListener {
        void onImageInGalleryClicked(int indexInGallery, List<Gallery> galleries);

        void onGalleryClick(int position);

        void onViewMoreImageClick();
    }

    /**
     * member is the partial entry from the list; femaleMember starts as a FemaleMemberData
     * wrapping it and is replaced by the server's full copy in bindFemale.
     */
    private MemberData member;
    private FemaleMemberData femaleMember;
    private String category;
    private OnLoadFemaleListener onLoadFemaleListener;

    private RelativeLayout rlPage;
    private ImageView sivLargeImage;
    private ImageView ivFavorite;
    private TextView tvHitokoto;
    private TabLayout tabLayout;
    private GalleryListAdapter galleryAdapter;
    /**
     * Final and shared with galleryAdapter: bindFemale clears and refills this very list, so the
     * adapter and the gallery viewers see the same entries.
     */
    private final ArrayList<Gallery> galleries = new ArrayList<>();
    private OptionFemaleDetailPopup optionPopup;

    private FemaleDetailTabProfileFragment profileFragment;
    private FemaleDetailTabBlogFragment blogFragment;
    private FemaleDetailTabVideoFragment videoFragment;
    private FemaleDetailVideoFragment profileVideoFragment;
    private VideoController videoController;
    /**
     * The picture a tap on the large image zooms; set by loadLargeImage and again by each pick in
     * the gallery strip.
     */
    private String largeImageUrl;

    /**
     * Set by setPageVisible even before the view exists, so initData can start the load for a page
     * that is already shown.
     */
    private boolean isVisiblePage;
    /**
     * Set when the activity marks this as its first page and cleared once the postponed transition
     * has been started.
     */
    private boolean isFirstPage;
    /**
     * True after a successful full read and never reset in this class, so a page reads its member
     * once.
     */
    private boolean isLoaded;
    /**
     * Blocks a second loadFemale while one is running; cleared by every outcome of
     * readFemaleMember, by an ignored network check and by onPauseActivity.
     */
    private boolean isLoading;
    private boolean isFavorited;
    /**
     * True once the favorite state has been learned or changed; isNeedShowMeaningDialog waits for
     * it so the dialog never rests on the false default.
     */
    private boolean isFavoriteRead;
    /**
     * Whether Glide has finished the large image, loaded or failed; lets setPageVisible start the
     * transition for a page marked first after its image was done.
     */
    private boolean isLargeImageDone;
    /**
     * Kept so onPauseActivity and onDestroy can cancel the pending reads.
     */
    private Call callReadFemale;
    private Call callReadFavorite;

    /**
     * The member travels as a Parcelable in the arguments, so a page recreated by the system
     * rebuilds it from there.
     */
    public static FemaleDetailFragment newInstance(MemberData memberData, String category, int position) {
        FemaleDetailFragment fragment = new FemaleDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEMBER, memberData);
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnLoadFemaleListener(OnLoadFemaleListener onLoadFemaleListener) {
        this.onLoadFemaleListener = onLoadFemaleListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments member stays null, and initData then shows nothing and creates no
        // tabs.
        if (getArguments() != null) {
            member = getArguments().getParcelable(ARG_MEMBER);
            category = getArguments().getString(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_detail_page, container, false);
    }

    @Override
    public void initView(View view) {
        rlPage = view.findViewById(R.id.rl_female_detail_page);
        sivLargeImage = view.findViewById(R.id.sivLargeImage);
        ivFavorite = view.findViewById(R.id.iv_female_detail_favorite);
        tvHitokoto = view.findViewById(R.id.tv_female_detail_hitokoto);
        tabLayout = view.findViewById(R.id.tl_female_detail);

        RecyclerView rvGallery = view.findViewById(R.id.rv_female_detail_gallery);
        // A horizontal strip of thumbnails under the large image.
        rvGallery.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        galleryAdapter = new GalleryListAdapter(galleries, getContext(), false);
        galleryAdapter.setGalleryClickListener(galleryClickListener);
        rvGallery.setAdapter(galleryAdapter);

        ivFavorite.setOnClickListener(v -> toggleFavorite());
        // The large image opens zoomable over the detail screen.
        sivLargeImage.setOnClickListener(v -> {
            if (getActivity() != null && largeImageUrl != null) {
                FragmentUtil.addFragment_BackStack_Animation(getActivity(), R.id.rlFemaleDetail,
                        ViewFemaleImageFragment.newInstance(largeImageUrl));
            }
        });
        // The two call buttons differ only in the flag: false places a voice call, true a video
        // call.
        view.findViewById(R.id.tv_female_detail_talk).setOnClickListener(v -> openTalkRoom());
        view.findViewById(R.id.tv_female_detail_voice).setOnClickListener(v -> callFemale(false));
        view.findViewById(R.id.tv_female_detail_video).setOnClickListener(v -> callFemale(true));

        // Added in TAB_PROFILE, TAB_BLOG, TAB_VIDEO order, so a tab's position equals its
        // constant.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.female_detail_tab_profile));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.female_detail_tab_blog));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.female_detail_tab_video));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a new selection switches fragments; reselecting the shown tab does nothing.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void initData() {
        // With no member, profileFragment stays null, so showTab returns early and no load is ever
        // started.
        if (member == null) return;
        // Wrapping the list entry lets the profile tab render at once, before the full read
        // returns.
        femaleMember = new FemaleMemberData(member);
        StringUtil.setText(tvHitokoto, member.getHitokoto());
        loadLargeImage(member.getPicName());
        // isFavorited is still false here, so the icon starts as not-favorite until readFavorite
        // answers.
        updateFavoriteIcon();

        // Tabs are child fragments; after a restore the FragmentManager already holds them.
        profileFragment = (FemaleDetailTabProfileFragment) getChildFragmentManager().findFragmentByTag(tabTag(TAB_PROFILE));
        blogFragment = (FemaleDetailTabBlogFragment) getChildFragmentManager().findFragmentByTag(tabTag(TAB_BLOG));
        videoFragment = (FemaleDetailTabVideoFragment) getChildFragmentManager().findFragmentByTag(tabTag(TAB_VIDEO));
        // Testing the profile tab alone is enough: the three are added in one transaction, so they
        // exist together or not at all.
        if (profileFragment == null) {
            profileFragment = FemaleDetailTabProfileFragment.newInstance(femaleMember);
            blogFragment = FemaleDetailTabBlogFragment.newInstance(member.getUid());
            videoFragment = FemaleDetailTabVideoFragment.newInstance(member.getUid());
            // commitNow runs the transaction synchronously, so the tabs are attached before any
            // load result reaches bindFemale; blog and video start hidden so the profile tab shows
            // first.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_female_detail_tab, profileFragment, tabTag(TAB_PROFILE))
                    .add(R.id.fl_female_detail_tab, blogFragment, tabTag(TAB_BLOG))
                    .add(R.id.fl_female_detail_tab, videoFragment, tabTag(TAB_VIDEO))
                    .hide(blogFragment)
                    .hide(videoFragment)
                    .commitNow();
        }
        // A recreated tab object holds no listener, so found and new tabs alike are wired here for
        // their count callbacks.
        blogFragment.setOnShowBlogCount(this);
        videoFragment.setOnShowVideoCount(this);

        // The page shown first may already have been told it is visible before its view existed.
        if (isVisiblePage) {
            // Covers the first page, whose setPageVisible(true) arrived while getView() was still
            // null and so returned early.
            loadFemale();
        }
    }

    /**
     * E.g. TAB_BLOG gives "female_detail_tab_1"; the tags let initData find the tabs again after a
     * restore.
     */
    private static String tabTag(int tab) {
        return "female_detail_tab_" + tab;
    }

    private void showTab(int tab) {
        // Ignores a tab change before initData created the tabs or after the fragment left its
        // activity.
        if (profileFragment == null || !isAdded()) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment[] tabs = {profileFragment, blogFragment, videoFragment};
        // Shows the chosen tab and hides the other two; e.g. tab 2 shows videoFragment and hides
        // profile and blog.
        for (int i = 0; i < tabs.length; i++) {
            if (i == tab) transaction.show(tabs[i]);
            else transaction.hide(tabs[i]);
        }
        // Allowed after the state was saved instead of throwing; a switch made then may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The page's large image; on the first page the activity's shared-element enter transition,
     * postponed until now, starts once the image is drawn (or failed).
     */
    private void loadLargeImage(String url) {
        largeImageUrl = url;
        // Reset so a finished earlier load does not count for this URL.
        isLargeImageDone = false;
        // The same default square shows while loading and when the load fails.
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.female_default_square).error(R.drawable.female_default_square))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        isLargeImageDone = true;
                        startEnterTransition();
                        // Returning false lets Glide go on and set the error drawable itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        isLargeImageDone = true;
                        startEnterTransition();
                        // Returning false lets Glide set the loaded picture into the view as
                        // usual.
                        return false;
                    }
                })
                .into(sivLargeImage);
    }

    private void startEnterTransition() {
        // Pages other than the first never start the transition, and clearing the flag first keeps
        // a second call from starting it again.
        if (isFirstPage && getActivity() != null) {
            isFirstPage = false;
            getActivity().startPostponedEnterTransition();
        }
    }

    /**
     * @param isFirstPage true for the page the activity opened on (its enter transition waits for
     *                    this page's image)
     * @param isVisible   whether the page is now the one shown
     */
    public void setPageVisible(boolean isFirstPage, boolean isVisible) {
        // Stored before the view check so initData, which may run later, sees it.
        this.isVisiblePage = isVisible;
        if (isFirstPage) {
            // Only ever set here; startEnterTransition is what clears it.
            this.isFirstPage = true;
        }
        // Without a view the load waits for initData, which checks isVisiblePage.
        if (getView() == null) return;
        if (isVisible) {
            // A loaded page shown again does not read the server; it only reports its stored
            // member to the activity.
            if (!isLoaded) {
                loadFemale();
            } else if (onLoadFemaleListener != null) {
                onLoadFemaleListener.loadFemaleSuccess(femaleMember);
            }
            // Covers an image that finished before the page was marked first: its listener then
            // found isFirstPage false and did nothing.
            if (this.isFirstPage && isLargeImageDone) {
                startEnterTransition();
            }
        } else {
            // A page swiped away closes its option popup.
            hiddenDialogOptionMenu();
        }
    }

    public void onResumeActivity() {
        // Restarts a read cancelled by onPauseActivity or one that failed, and only for the page
        // now shown.
        if (isVisiblePage && !isLoaded && getView() != null) {
            loadFemale();
        }
    }

    public void onPauseActivity() {
        // isLoading is released here so onResumeActivity can start a fresh read.
        if (callReadFemale != null) {
            callReadFemale.cancel();
            isLoading = false;
        }
    }

    private void loadFemale() {
        // Returns at once while a read is running, or when there is no member or uid to ask for.
        if (isLoading || member == null || member.getUid() == null) return;
        isLoading = true;
        // networkIgnored releases the guard so a later visibility change or resume can try again.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                readFemaleMember();
                // Runs side by side with the member read; isLoading tracks only the member read.
                readFavorite();
            }

            @Override
            public void networkIgnored() {
                isLoading = false;
            }
        });
    }

    private void readFemaleMember() {
        Map<String, Object> param = new HashMap<>();
        // Sends adult=0 when Prefs marks the user as adult and adult=2 otherwise, together with
        // gallery=1.
        param.put("adult", Prefs.getInstance(getContext()).getAdult() ? 0 : 2);
        param.put("gallery", 1);
        // Stored so onPauseActivity and onDestroy can cancel it.
        callReadFemale = ApiManager.getInstance(getContext()).readFemaleMember(member.getUid(), param,
                new ApiHasTokenResponseCallback<ApiArrayResponse<FemaleMemberData>>() {
                    @Override
                    public void onSuccess(ApiArrayResponse<FemaleMemberData> response) {
                        // Released before the isAdded check so a detached page does not stay
                        // locked.
                        isLoading = false;
                        if (!isAdded()) return;
                        if (response.getData() == null || response.getData().isEmpty()) {
                            // A member the server no longer shows has blocked this user.
                            if (isVisiblePage && getActivity() instanceof FemaleDetailActivity) {
                                ((FemaleDetailActivity) getActivity()).showDialogCheckBlocked(member.getHandle());
                            }
                            return;
                        }
                        // Only the first element of the array is bound.
                        bindFemale(response.getData().get(0));
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        isLoading = false;
                        // ApiManager has already logged in again by now, so the same read is
                        // simply repeated.
                        if (isAdded()) readFemaleMember();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure leaves isLoaded false, so the next visibility change or resume
                        // tries again.
                        isLoading = false;
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        isLoading = false;
                    }
                });
    }

    private void bindFemale(FemaleMemberData data) {
        // Set first; from now on, showing the page only re-reports this member.
        isLoaded = true;
        femaleMember = data;
        StringUtil.setText(tvHitokoto, data.getHitokoto());
        // Rebuilt in order: her picName first when she has one, then each gallery URL, so index 0
        // is her main picture.
        galleries.clear();
        if (data.getPicName() != null) {
            galleries.add(new Gallery(data.getPicName(), 0, true));
        }
        if (data.getGallery() != null) {
            for (String url : data.getGallery()) {
                galleries.add(new Gallery(url, 0, false));
            }
        }
        galleryAdapter.setGalleries(galleries);
        // Only the first movie plays, and only once: profileVideoFragment stays set, so a later
        // bind keeps the running player.
        if (data.getMovies() != null && !data.getMovies().isEmpty() && profileVideoFragment == null) {
            showProfileVideo(data.getMovies().get(0).getMoviePath());
        }
        // Tabs are updated only while attached; the blog tab is asked here for its first list.
        if (profileFragment != null && profileFragment.isAdded()) {
            profileFragment.rebindingFemaleProfile(data);
        }
        if (blogFragment != null && blogFragment.isAdded()) {
            blogFragment.sendFirstReadBlogListRequest();
        }
        // The activity hears of the member only while this page is shown; a hidden page reports
        // when setPageVisible shows it.
        if (isVisiblePage && onLoadFemaleListener != null) {
            onLoadFemaleListener.loadFemaleSuccess(data);
        }
    }

    /**
     * Her profile movie plays muted over the large image; a tap on it shows the playback controls,
     * whose full-screen button opens FullScreenVideoActivity.
     */
    private void showProfileVideo(String url) {
        // The container is shown over the large image and the player is put in it as a child
        // fragment.
        ViewGroup flVideo = getView().findViewById(R.id.fl_female_detail_video);
        flVideo.setVisibility(View.VISIBLE);
        profileVideoFragment = FemaleDetailVideoFragment.newInstance();
        profileVideoFragment.setVideoUrl(url);
        profileVideoFragment.setCanPlayVideo(true);
        // Playback waits for the player's init callback and hands it onControlVideo, so its taps
        // and swipe requests come back here.
        profileVideoFragment.setInitDoneListener(() -> profileVideoFragment.playVideo(onControlVideo));
        getChildFragmentManager().beginTransaction().replace(R.id.fl_female_detail_video, profileVideoFragment).commitAllowingStateLoss();
        // The controller is anchored to the video container and drives the player through
        // mediaPlayerControl.
        videoController = new VideoController(getContext(), false);
        videoController.setMediaPlayer(mediaPlayerControl);
        videoController.setAnchorView(flVideo);
    }

    private final FemaleDetailVideoFragment.OnControlVideo onControlVideo = new FemaleDetailVideoFragment.OnControlVideo() {
        @Override
        public void onShowMedia() {
            // A tap on the video shows the playback controls.
            videoController.show();
        }

        @Override
        public void onHideComment() {
            // No comment is laid over the video on this page.
        }

        @Override
        public void canSwipe(CustomSwipeViewPager.SwipeDirection swipeDirection) {
            // Passes the allowed swipe direction on to the activity's pager.
            if (getActivity() instanceof FemaleDetailActivity) {
                ((FemaleDetailActivity) getActivity()).allowSwipeView(swipeDirection);
            }
        }
    };

    /**
     * Bridges VideoController to profileVideoFragment; the controller is only created after that
     * fragment in showProfileVideo, so these methods always find it set.
     */
    private final VideoController.MediaPlayerControl mediaPlayerControl = new VideoController.MediaPlayerControl() {
        @Override
        public void start() {
            profileVideoFragment.start();
        }

        @Override
        public void pause() {
            profileVideoFragment.pause();
        }

        @Override
        public int getDuration() {
            return profileVideoFragment.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return profileVideoFragment.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            profileVideoFragment.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return profileVideoFragment.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            // No buffering figure is reported, so 0 is passed.
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public void fullScreen() {
            // The player's own full-screen handling opens the full-screen activity.
            profileVideoFragment.fullScreen();
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onAllowSwipe() {
            // Swiping between pages is opened in all directions again.
            onControlVideo.canSwipe(CustomSwipeViewPager.SwipeDirection.ALL);
        }

        @Override
        public void onDisableSwipe() {
            // The page stays put while the seek bar is dragged.
            onControlVideo.canSwipe(CustomSwipeViewPager.SwipeDirection.NONE);
        }
    };

    /**
     * The favorite list filtered to this member: one entry means she is a favorite.
     */
    private void readFavorite() {
        // Without a token the favorite state stays unread and the icon keeps its not-favorite
        // look.
        String token = Prefs.getInstance(getContext()).getAccessToken();
        if (token == null) return;
        Map<String, Object> param = new HashMap<>();
        param.put("uid", member.getUid());
        param.put("adult", Prefs.getInstance(getContext()).getAdult() ? 0 : 2);
        callReadFavorite = ApiManager.getInstance(getContext()).readFavoriteMember(token, param,
                new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {
                    @Override
                    public void onSuccess(ApiArrayResponse<MemberData> response) {
                        // The meta count, not the data list, decides: count 1 means favorite,
                        // while 0 or a missing meta means not.
                        Integer count = response.getResponseMeta() != null ? response.getResponseMeta().getCount() : null;
                        setFavorited(count != null && count >= 1);
                    }

                    @Override
                    public void onAccessTokenInvalid() {
                        // Repeats the read once ApiManager has renewed the token.
                        if (isAdded()) readFavorite();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onErrorFromServer(int errorCode, String errorMessage) {
                        // 204: no content, so not a favorite.
                        if (errorCode == 204) setFavorited(false);
                    }
                });
    }

    private void setFavorited(boolean favorited) {
        // Stored even when detached, so the state is right for the popup and icon later.
        isFavorited = favorited;
        isFavoriteRead = true;
        if (!isAdded()) return;
        updateFavoriteIcon();
        if (optionPopup != null) {
            // Block is disabled while she is a favorite, and the block click checks the same flag.
            optionPopup.setImageFavorite(favorited).setEnabledBlock(!favorited);
        }
        // The explanation dialog appears only on the shown page, once the state is known and she
        // is not a favorite.
        if (isVisiblePage && isNeedShowMeaningDialog() && getActivity() instanceof FemaleDetailActivity) {
            ((FemaleDetailActivity) getActivity()).showDialogMeaningFavorite();
        }
    }

    private void updateFavoriteIcon() {
        ivFavorite.setImageResource(isFavorited ? R.drawable.ic_farovite_black : R.drawable.ic_not_heart);
    }

    private void toggleFavorite() {
        String token = Prefs.getInstance(getContext()).getAccessToken();
        if (token == null || member == null) return;
        // The intended state is fixed at the tap and decides both the request and the state set on
        // the answer; e.g. a favorite gives add=false, a delete request, false on success and true
        // again on failure.
        final boolean add = !isFavorited;
        ApiHasTokenResponseCallback<ApiResponse<ResponseData>> callback = new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                setFavorited(add);
                // The favorite list (My page) reloads on return.
                EventBus.getDefault().post(new ReloadFavoriteEvent());
            }

            @Override
            public void onAccessTokenInvalid() {
                // isFavorited has not changed yet, so the retry sends the same direction again.
                if (isAdded()) toggleFavorite();
            }

            @Override
            public void onError(Throwable throwable) {
                // A failure restores the state from before the tap and still marks it as read.
                setFavorited(!add);
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                setFavorited(!add);
            }
        };
        if (add) {
            ApiManager.getInstance(getContext()).addFavoriteRequest(token, member.getUid(), callback);
        } else {
            ApiManager.getInstance(getContext()).deleteFavoriteRequest(token, member.getUid(), callback);
        }
    }

    /**
     * True once the favorite state is known and she is not a favorite yet, so the favorite icon
     * is worth explaining.
     */
    public boolean isNeedShowMeaningDialog() {
        // Prefs records whether the explanation was already shown, so it appears at most until
        // then.
        return isFavoriteRead && !isFavorited && !Prefs.getInstance(getContext()).getCheckShowDialogMeaningFavorite();
    }

    public void showIconFavorite() {
        if (ivFavorite != null) ivFavorite.setVisibility(View.VISIBLE);
    }

    public void hideIconFavorite() {
        // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not shift.
        if (ivFavorite != null) ivFavorite.setVisibility(View.INVISIBLE);
    }

    private void openTalkRoom() {
        if (member == null || getActivity() == null) return;
        // Opened from a talk room: going back returns to it.
        if (TalkRoomActivity.class.getSimpleName().equals(category)) {
            getActivity().finish();
            return;
        }
        // Opens the talk room with her uid.
        startActivity(TalkRoomActivity.newInstance(getContext(), member.getUid()));
    }

    private void callFemale(boolean isVideo) {
        // Placing the call is left to the activity.
        if (getActivity() instanceof FemaleDetailActivity) {
            ((FemaleDetailActivity) getActivity()).callFemale(isVideo);
        }
    }

    public void showDialogOptionMenu(OptionFemaleDetailPopup.OnTouchOutSideOptionListener listener) {
        if (rlPage == null || getContext() == null) return;
        // Built once per page and reused on each open, with its call options hidden.
        if (optionPopup == null) {
            optionPopup = new OptionFemaleDetailPopup(rlPage, getContext());
            optionPopup.visibleOptionCall(false, false);
            optionPopup.setFavoriteClick(v -> {
                closeOptionMenu();
                toggleFavorite();
            }).setBlockClick(v -> {
                // Ignored while she is a favorite, matching setEnabledBlock(!isFavorited).
                if (!optionPopup.isEnabledBlock()) return;
                closeOptionMenu();
                confirmBlock();
            }).setReportClick(v -> {
                closeOptionMenu();
                sendReportMail();
            }).setNotificationClick(v -> {
                closeOptionMenu();
                startActivity(new Intent(getContext(), PushSettingActivity.class));
            }).setAddPoint(v -> {
                closeOptionMenu();
                startActivity(new Intent(getContext(), BuyPointPageActivity.class));
            });
        }
        // Refreshed on every open: favorite image, block enabled, and a warning icon when the
        // system has notifications off for the app.
        optionPopup.setImageFavorite(isFavorited)
                .setEnabledBlock(!isFavorited)
                .setVisibleIconPushWarning(!NotificationManagerCompat.from(getContext()).areNotificationsEnabled());
        // A touch outside closes the popup and then tells the caller.
        optionPopup.show(() -> {
            closeOptionMenu();
            if (listener != null) listener.onTouchOutSide();
        });
    }

    private void closeOptionMenu() {
        hiddenDialogOptionMenu();
        // Tells the activity the menu is closed so its own flag stays in step.
        if (getActivity() instanceof FemaleDetailActivity) {
            ((FemaleDetailActivity) getActivity()).setOptionShowing(false);
        }
    }

    public void hiddenDialogOptionMenu() {
        if (optionPopup != null) {
            optionPopup.dismiss();
        }
    }

    private void confirmBlock() {
        // The accept button sends the block; cancel has no handler and just closes the dialog.
        Utils.showCustomDialog(getContext(), getString(R.string.msg_confirm_block_female_detail), null,
                getString(R.string.accept_confirm_block_female_detail),
                getString(R.string.cancel_confirm_block_female_detail),
                v -> sendBlock(), null);
    }

    private void sendBlock() {
        String token = Prefs.getInstance(getContext()).getAccessToken();
        if (token == null || member == null) return;
        // Every callback path below hides this dialog first.
        showLoadingDialog(false);
        ApiManager.getInstance(getContext()).addBlockMember(token, member.getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                hideLoadingDialog();
                showBlockedDone();
            }

            @Override
            public void onAccessTokenInvalid() {
                hideLoadingDialog();
                // Repeats the block once ApiManager has renewed the token.
                if (isAdded()) sendBlock();
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * After blocking, the detail screen closes; the back key is held until then.
     */
    private void showBlockedDone() {
        if (!(getActivity() instanceof FemaleDetailActivity)) return;
        final FemaleDetailActivity activity = (FemaleDetailActivity) getActivity();
        // The blocking flag and the blur stay until the dialog's close button, which undoes both
        // and then finishes the activity.
        activity.setBlocking(true);
        activity.showBlur();
        final DialogFemaleDetail dialog = new DialogFemaleDetail();
        dialog.init(activity.getRlDialog(), activity, null, getString(R.string.msg_blocking_female_detail),
                null, getString(R.string.close_blocking_female_detail))
                .setCancelClick(v -> {
                    dialog.dismiss();
                    activity.hiddenBlur();
                    activity.setBlocking(false);
                    activity.finish();
                });
    }

    private void sendReportMail() {
        if (member == null) return;
        // Subject and body are URI-encoded so spaces and non-ASCII text survive in the mailto
        // query; the body names the member by uid and handle.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"
                + "?subject=" + Uri.encode(getString(R.string.subject_report_mail_female_detail))
                + "&body=" + Uri.encode(member.getUid() + " " + member.getHandle())));
        // A chooser lets the user pick the mail app.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void setBlogCount(int blogCount) {
        // The blog tab reports its count; the title becomes female_detail_tab_count filled with
        // the tab name and the number.
        setTabCount(TAB_BLOG, R.string.female_detail_tab_blog, blogCount);
    }

    @Override
    public void setVideoCount(int count) {
        setTabCount(TAB_VIDEO, R.string.female_detail_tab_video, count);
    }

    private void setTabCount(int tab, int titleRes, int count) {
        // A count that arrives after the view is gone is dropped.
        if (tabLayout == null || !isAdded()) return;
        TabLayout.Tab t = tabLayout.getTabAt(tab);
        if (t != null) {
            t.setText(getString(R.string.female_detail_tab_count, getString(titleRes), count));
        }
    }

    private final OnGalleryClickListener galleryClickListener = new OnGalleryClickListener() {
        @Override
        public void onImageInGalleryClicked(int indexInGallery, List<Gallery> list) {
            if (getActivity() == null) return;
            FragmentUtil.addFragment_BackStack_Animation(getActivity(), R.id.rlFemaleDetail,
                    ViewFemaleGalleryFragment.newInstance(indexInGallery, list));
        }

        @Override
        public void onGalleryClick(int index) {
            // Indexes outside the list are ignored.
            if (index >= 0 && index < galleries.size()) {
                // A later tap on the large image zooms this picture.
                largeImageUrl = galleries.get(index).getUrl();
                // A picture chosen in the strip shows in place of her movie.
                if (profileVideoFragment != null) {
                    profileVideoFragment.pauseVideo();
                    getView().findViewById(R.id.fl_female_detail_video).setVisibility(View.GONE);
                }
                // The current drawable serves as placeholder, so the old picture stays until the
                // new one arrives; no listener is set, so the enter transition is not touched.
                Glide.with(FemaleDetailFragment.this).load(galleries.get(index).getUrl())
                        .apply(new RequestOptions().placeholder(sivLargeImage.getDrawable()))
                        .into(sivLargeImage);
            }
        }

        @Override
        public void onViewMoreImageClick() {
            if (getActivity() == null) return;
            // A copy is passed, so a later bindFemale refilling galleries does not change the
            // opened list.
            FragmentUtil.addFragment_BackStack_Animation(getActivity(), R.id.rlFemaleDetail,
                    FemaleMoreImageFragment.newInstance(new ArrayList<>(galleries)));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to every child fragment, so a tab or the video player that started
        // an activity gets its answer.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Pending reads are cancelled so their callbacks do not run for a destroyed page.
        if (callReadFemale != null) callReadFemale.cancel();
        if (callReadFavorite != null) callReadFavorite.cancel();
        super.onDestroy();
    }
}
