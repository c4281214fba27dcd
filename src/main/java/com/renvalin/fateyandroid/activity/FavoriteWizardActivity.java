/*
 * Runs a card-swiping screen over the member list passed in the intent under "female_list". A left
 * swipe, or a tap on the footprint button, records a footprint for the swiped member on the
 * server. A right swipe, or a tap on the ignore button, just moves on, and a heart button adds or
 * removes the top member as a favourite. After each swipe the heart is disabled and reset, then
 * the server is asked whether the new top card is already a favourite. An intro popup appears
 * shortly after start and a completion popup when the stack runs out or Skip is tapped. Closing
 * the completion popup finishes the activity and posts HideFavoriteWizardEvent.
 */
package com.renvalin.fateyandroid.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.FavoriteWizardAdapter;
import com.renvalin.fateyandroid.custom.listener.event.HideFavoriteWizardEvent;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.RLog;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for clicks on its own buttons and, through cardEventListener, for drags and swipes of
 * the card stack. It keeps the favourite flag, the animation guard and the skip flag as shared
 * state across these callbacks.
 */
public class FavoriteWizardActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Fraction of drag progress past which a button lights up. The drag callback compares it
     * against both +0.5 and -0.5.
     */
    private static final double CARDSTACK_THRESOLD = 0.5;
    /**
     * Milliseconds to wait after the last card is swiped before the completion popup is shown.
     */
    private static final int SWIPE_DELAY = 100;
    private static final int FAVOR_SWIPE_ANIM_DURATION = 100;
    /**
     * Milliseconds the follow alert takes to grow from 0.2 to full size before it starts fading
     * out.
     */
    private static final int SHOW_POPUP_FAVORITE_DURATION = 500;
    /**
     * Milliseconds for both the grow and shrink of the intro and completion popup, and for the
     * follow alert's fade-out.
     */
    private static final int SHOW_POPUP_DURATION = 250;
    /**
     * Minimum gap in milliseconds between two handled clicks; taps arriving sooner are dropped by
     * onClick.
     */
    private static final int CLICK_TIME_INTERVAL = 600;
    /**
     * Milliseconds after initData before the intro popup appears.
     */
    private static final int SHOW_POPUP_DELAY = 600;

    private CardStackView cardStackView;
    private FavoriteWizardAdapter adapter;
    /**
     * True from the start of the swipe background flash until its fade-out ends. While it is set,
     * a new swipe gets no flash, no Lottie play and no button colour animation.
     */
    private boolean favoriteAnimating;
    /**
     * Mirror of what the heart shows for the top card. onClick reads it to decide between removing
     * and adding a favourite.
     */
    private boolean isFavorited;
    /**
     * Starts at construction time, so clicks within the first 600 ms after the activity is created
     * are also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Set by the Skip button, so that closing the completion popup finishes the activity even when
     * cards remain.
     */
    private boolean isSkipped;

    private RelativeLayout rlPopup;
    private RelativeLayout rlBoundWizard;
    private RelativeLayout rlAddFollow;
    private RelativeLayout rlGuide;
    private TextView tvIgnore, tvAddFootprint, tvNumberCard, tvPopupContent, tvPopupTitle;
    private ImageView ivAddFollowHeart;
    private ImageView ivAddFootprint;
    private ImageView ivIgnore;
    private LinearLayout lnFollowAlert, lnIgnore, lnAddFootPrint;
    private Button btClosePopup;
    /**
     * Same list the adapter shows. Card positions from getTopIndex() index straight into it to
     * find a member's uid.
     */
    private ArrayList<MemberData> femaleList;
    private LottieAnimationView rightAnimView, leftAnimView;
    private ImageView ivFavoriteAnimBG;
    private ImageButton ivSkip;

    @Override
    public void initView() {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_favorite_wizard);
        cardStackView = findViewById(R.id.cardStackView);
        tvNumberCard = findViewById(R.id.tvCountCard);
        rlGuide = findViewById(R.id.rlFavorWizardGuide);
        rlBoundWizard = findViewById(R.id.rlBoundWizard);
        lnFollowAlert = findViewById(R.id.lnFavorWizardFollowAlert);
        lnAddFootPrint = findViewById(R.id.lnFavorWizardAddFootPrint);
        rlAddFollow = findViewById(R.id.rlFavorWizardAddFollow);
        lnIgnore = findViewById(R.id.lnFavorWizardAddIgnore);
        ivAddFollowHeart = findViewById(R.id.ivFavorWizardHeart);
        rlPopup = findViewById(R.id.rlFavorWizardPopup);
        tvPopupContent = findViewById(R.id.tvPopupContent);
        tvPopupTitle = findViewById(R.id.tvPopupTitle);
        btClosePopup = findViewById(R.id.btPopupClose);
        tvIgnore = findViewById(R.id.tvFavorWizardIgnore);
        tvAddFootprint = findViewById(R.id.tvFavorWizardAddFootPrint);
        ivAddFootprint = findViewById(R.id.ivFavorWizardAddFootPrint);
        ivIgnore = findViewById(R.id.ivFavorWizardIgnore);
        rightAnimView = findViewById(R.id.lottieAnimRight);
        leftAnimView = findViewById(R.id.lottieAnimLeft);
        ivSkip = findViewById(R.id.btSkip);

        // thiết lập tốc độ chạy animation
        rightAnimView.setSpeed(1.0f);
        leftAnimView.setSpeed(1.0f);

        // ẩn ImageView chứa Animation to nhất khi bắt đầu
        ivFavoriteAnimBG = findViewById(R.id.ivBgFavorBad);
        ivFavoriteAnimBG.setVisibility(View.GONE);
        ivSkip.setVisibility(View.VISIBLE);
        ivSkip.setOnClickListener(this);
        ivAddFollowHeart.setOnClickListener(this);
        lnIgnore.setOnClickListener(this);
        rlAddFollow.setOnClickListener(this);
        lnAddFootPrint.setOnClickListener(this);
        btClosePopup.setOnClickListener(this);

        // thiết lập listener khi swipe thẻ tim
        cardStackView.setCardEventListener(cardEventListener);
        isSkipped = false;
    }

    @Override
    public void initData() {
        // The list comes only from the intent; a missing extra leaves femaleList null and the size
        // call below would throw.
        femaleList = getIntent().getParcelableArrayListExtra("female_list");
        adapter = new FavoriteWizardAdapter(this, R.layout.favorite_wizard_item, femaleList);
        cardStackView.setAdapter(adapter);
        // hiển thị số lượng thẻ tim
        tvNumberCard.setText(String.valueOf(femaleList.size()));
        // Starts with the heart off and disabled. It becomes clickable when checkFavorite's
        // callback for the first card arrives.
        updateFavoriteState(false, false);

        // kiểm tra member đầu tiên đã được follow hay chưa
        checkFavorite();
        // Animation bắt đầu
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopupAlert(true);
            }
        }, SHOW_POPUP_DELAY);
    }

    @Override
    public void onClick(View view) {
        // Debounce shared by every button. With a 600 ms interval, taps at 0 ms and 400 ms handle
        // only the first, while a tap at 700 ms is handled again.
        long clickTime = System.currentTimeMillis();
        if (clickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
            return;
        }
        mLastClickTime = clickTime;
        switch (view.getId()) {
            case R.id.btSkip:
                // Shows the completion text early; the flag set next makes the popup's close
                // button finish the activity instead of returning to the cards.
                showPopupAlert(false);
                isSkipped = true;
                break;
            case R.id.ivFavorWizardHeart:
            case R.id.rlFavorWizardAddFollow:
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        // The favourite state flips at once, without waiting for the server. A
                        // failed add turns the heart back off; otherwise a server reply does not
                        // change what the heart shows.
                        if (isFavorited) {
                            // xóa member ra bang favorite việc này chỉ dẫn đến thay đổi isFavorited và thẻ tim sẽ về mặc định
                            deleteFavorite();
                            updateFavoriteState(false, true);
                        } else {
                            addFavorite();
                            updateFavoriteState(true, true);
                            showPopupFavorite();
                        }
                    }

                    @Override
                    public void networkIgnored() {
                    }
                });
                break;
            // The footprint button and a left swipe share one path, so the server call and
            // animations run in onCardSwiped for both.
            case R.id.lnFavorWizardAddFootPrint:
                swipeLeft();
                break;
            // The ignore button maps to a right swipe, which sends nothing to the server beyond
            // the favourite check for the next card.
            case R.id.lnFavorWizardAddIgnore:
                swipeRight();
                break;
            case R.id.btPopupClose:
                hidePopupAlert();
                break;
        }
    }

    // Bắt đầu Animation khi swipe
    private void startShowFavorAnim(boolean like) {
        // Drops the whole effect if the previous flash is still running, so quick successive
        // swipes show a single flash.
        if (favoriteAnimating) return;
        if (like) {
            startShowButtonLikeAnim();
            leftAnimView.playAnimation(0.5f, 1);
            ivFavoriteAnimBG.setBackgroundResource(R.drawable.favorite_navigation_good_bg);
            ivFavoriteAnimBG.setAlpha(0.80f);

        } else {
            startShowButtonIgnoreAnim();
            rightAnimView.playAnimation(0.5f, 1);
            ivFavoriteAnimBG.setBackgroundResource(R.drawable.favorite_navigation_bad_bg);
            ivFavoriteAnimBG.setAlpha(0.80f);
        }
        // Set before the animation starts so that any swipe arriving during the 300 ms rise or the
        // 100 ms fade is refused.
        favoriteAnimating = true;
        ivFavoriteAnimBG.setVisibility(View.VISIBLE);

        ivFavoriteAnimBG.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startHideFavorAnim();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    // Ẩn Animation
    private void startHideFavorAnim() {
        ivFavoriteAnimBG.animate().alpha(0.03f).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                favoriteAnimating = false;
                ivFavoriteAnimBG.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    // Thay đổi màu nút like khi swipe
    private void startShowButtonLikeAnim() {
        ObjectAnimator anim = ObjectAnimator.ofInt(lnAddFootPrint, "backgroundColor",
                Color.rgb(255, 200, 51),
                ContextCompat.getColor(this, R.color.colorFavorAddFootPrintButton));
        anim.setDuration(700);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(0);

        ObjectAnimator anim1 = ObjectAnimator.ofInt(ivAddFootprint, "colorFilter",
                Color.rgb(255, 255, 255),
                ContextCompat.getColor(this, R.color.textColorLikeButton));
        anim1.setDuration(700);
        anim1.setEvaluator(new ArgbEvaluator());
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(0);

        ObjectAnimator anim2 = ObjectAnimator.ofInt(tvAddFootprint, "textColor",
                Color.rgb(255, 255, 255),
                ContextCompat.getColor(this, R.color.textColorLikeButton));
        anim2.setDuration(700);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatCount(0);

        anim.start();
        anim1.start();
        anim2.start();
    }

    // Thay đổi màu nút ignore khi swipe
    private void startShowButtonIgnoreAnim() {
        ObjectAnimator anim = ObjectAnimator.ofInt(lnIgnore, "backgroundColor",
                Color.rgb(104, 144, 211),
                ContextCompat.getColor(this, R.color.colorFavorIgnoreButton));
        anim.setDuration(700);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(0);

        ObjectAnimator anim1 = ObjectAnimator.ofInt(ivIgnore, "colorFilter",
                Color.rgb(255, 255, 255),
                ContextCompat.getColor(this, R.color.textColorHateButton));
        anim1.setDuration(700);
        anim1.setEvaluator(new ArgbEvaluator());
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(0);

        ObjectAnimator anim2 = ObjectAnimator.ofInt(tvIgnore, "textColor",
                Color.rgb(255, 255, 255),
                ContextCompat.getColor(this, R.color.textColorHateButton));
        anim2.setDuration(700);
        anim2.setEvaluator(new ArgbEvaluator());
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatCount(0);

        anim.start();
        anim1.start();
        anim2.start();
    }

    // Cập nhật lại trạng thái member đã được follow chưa
    private void updateFavoriteState(boolean isFavorite, boolean isEnable) {
        this.isFavorited = isFavorite;
        ivAddFollowHeart.setSelected(isFavorite);
        ivAddFollowHeart.setEnabled(isEnable);
        rlAddFollow.setEnabled(isEnable);
    }

    // Tạo Popup thông báo hướng dẫn khi bắt đầu sử dụng và thông báo hoàn thành khi đã swipe xong hết thẻ tim
    private void showPopupAlert(boolean showIntro) {
        if (showIntro) {
            tvPopupTitle.setText(getString(R.string.favor_card_intro_title));
            tvPopupContent.setText(getString(R.string.favor_card_intro_content));
            btClosePopup.setText(getString(R.string.favor_card_intro_button));

        } else {
            tvPopupTitle.setText(getString(R.string.favor_card_complete_title));
            tvPopupContent.setText(getString(R.string.favor_card_complete_content));
            btClosePopup.setText(getString(R.string.favor_card_complete_button));
        }
        // Kiệu hiệu ứng khi show popup notification
        Blurry.with(this).radius(15).sampling(5).color(Color.argb(30,255,255,255)).async().animate(100).onto(rlBoundWizard);
        rlPopup.setAlpha(0.5f);
        rlPopup.setScaleX(0.5f);
        rlPopup.setScaleY(0.5f);
        rlPopup.setVisibility(View.VISIBLE);
        // setListener(null) matters. A view's property animator keeps its last listener, so
        // without this the end callback from hidePopupAlert would fire again when this show ends,
        // hiding the popup and possibly finishing.
        rlPopup.animate().scaleX(1f).scaleY(1f).setDuration(SHOW_POPUP_DURATION).alpha(1f).setListener(null).start();
    }

    /**
     * Shrinks the popup to 0.2 scale and 0.1 alpha over 250 ms. When that ends it either leaves
     * the screen or removes the blur and returns to the cards.
     */
    private void hidePopupAlert() {
        rlPopup.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.1f).setDuration(SHOW_POPUP_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rlPopup.setVisibility(View.GONE);

                // Leaving depends on whether cards remain or Skip was tapped. Closing the intro
                // with cards left, which isSkipped false allows, keeps the screen open.
                if (extractRemainingDatas().isEmpty() || isSkipped) {
                    finish();
                    overridePendingTransition(R.anim.favor_wizard_fade_in,R.anim.favor_wizard_fade_out);
                    // The handler is tied to the main thread's looper, not to this activity, so
                    // the event is still posted 1500 ms after finish() while the exit fade plays.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new HideFavoriteWizardEvent());
                        }
                    },1500);
                } else {
                    // xóa Blur
                    Blurry.delete(rlBoundWizard);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    // Popup thông báo khi follow user
    private void showPopupFavorite() {
        ivAddFollowHeart.setEnabled(false);
        rlAddFollow.setEnabled(false);
        ivAddFollowHeart.setSelected(true);
        lnFollowAlert.setAlpha(0.2f);
        lnFollowAlert.setScaleX(0.2f);
        lnFollowAlert.setScaleY(0.2f);
        lnFollowAlert.setVisibility(View.VISIBLE);
        lnFollowAlert.animate().scaleX(1f).scaleY(1f).setDuration(SHOW_POPUP_FAVORITE_DURATION).alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hidePopupFavorite();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Fades the follow alert to 0.1 alpha over 250 ms, then hides it and re-enables the heart. The
     * scale is left at full, and showPopupFavorite resets it to 0.2 on the next show.
     */
    private void hidePopupFavorite() {
        lnFollowAlert.animate().alpha(0.1f).setDuration(SHOW_POPUP_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lnFollowAlert.setVisibility(View.GONE);
                ivAddFollowHeart.setEnabled(true);
                rlAddFollow.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    // Hiển thị UI khi Ignore khởi tạo Member mới
    private void toggleUIIgnoreButton(boolean isActive) {
        if (isActive) {
            ivIgnore.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            tvIgnore.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            lnIgnore.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorHateButton));
        } else {
            ivIgnore.clearColorFilter();
            tvIgnore.setTextColor(ContextCompat.getColor(this, R.color.textColorHateButton));
            lnIgnore.setBackgroundColor(ContextCompat.getColor(this, R.color.colorFavorIgnoreButton));
        }
    }

    // Hiển thị UI khi Like khởi tạo Member mới
    private void toggleUIAddFootprintButton(boolean isActive) {
        if (isActive) {
            ivAddFootprint.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            tvAddFootprint.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            lnAddFootPrint.setBackgroundColor(ContextCompat.getColor(this, R.color.textColorLikeButton));
        } else {
            ivAddFootprint.clearColorFilter();
            tvAddFootprint.setTextColor(ContextCompat.getColor(this, R.color.textColorLikeButton));
            lnAddFootPrint.setBackgroundColor(ContextCompat.getColor(this, R.color.colorFavorAddFootPrintButton));
        }
    }

    @Override
    public void onBackPressed() {
        return; // disable back button in this screen
    }

    // event phát hiện khi Card bị swipe
    private CardStackView.CardEventListener cardEventListener = new CardStackView.CardEventListener() {
        @Override
        public void onCardDragging(boolean isReversed, float scrollProgressPercent, float scrollProgressAngle) {
            if (isReversed) return;
            if (scrollProgressPercent > CARDSTACK_THRESOLD) {
                toggleUIAddFootprintButton(false);
                toggleUIIgnoreButton(true);
            } else if (scrollProgressPercent < -CARDSTACK_THRESOLD) {
                toggleUIAddFootprintButton(true);
                toggleUIIgnoreButton(false);
            } else {
                toggleUIAddFootprintButton(false);
                toggleUIIgnoreButton(false);
            }
        }

        @Override
        public void onCardSwiped(SwipeDirection swipeDirection) {
            RLog.e("onCardSwiped");
            // The swipe guide is only needed until the first swipe and is not shown again.
            rlGuide.setVisibility(View.GONE);
            // update favorite state;
            updateFavoriteState(false, false);

            // The swipe direction decides the action: a left swipe gets the like flash and a
            // footprint, any other direction the ignore flash.
            if (swipeDirection == SwipeDirection.Left) {
                startShowFavorAnim(true);
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        // The index is read as already moved past the swiped card, so topIndex - 1
                        // is the member just swiped left. For example, with 3 cards, the last
                        // swipe gives topIndex 3, which passes the check and records a footprint
                        // for get(2).
                        if (cardStackView.getTopIndex() <= femaleList.size()) {
                            addFootPrint(femaleList.get(cardStackView.getTopIndex() - 1).getUid());
                            // Called after the footprint request is sent, not after it completes;
                            // it queries the new top card, so the two requests are independent.
                            checkFavorite();
                        }
                    }

                    @Override
                    public void networkIgnored() {
                        // Without a network check result the favourite state is unknown. The heart
                        // is re-enabled in the off state so the user is not locked out.
                        updateFavoriteState(false, true);
                    }
                });
            } else {
                startShowFavorAnim(false);
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        checkFavorite();
                    }

                    @Override
                    public void networkIgnored() {
                        updateFavoriteState(false, true);
                    }
                });
            }

            // kiểm tra xem đã swipe hết chưa
            if (cardStackView.getTopIndex() == adapter.getCount()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopupAlert(false);
                    }
                }, SWIPE_DELAY);
            }

            // cập nhật số lượng còn lại hiển thị trên màn hình
            if (cardStackView.getTopIndex() <= femaleList.size()) {
                tvNumberCard.setText(String.valueOf(adapter.getCount() - cardStackView.getTopIndex()));
            }
        }

        @Override
        public void onCardReversed() {

        }

        @Override
        public void onCardMovedToOrigin() {

        }

        @Override
        public void onCardClicked(int index) {

        }

    };

    /**
     * Flings the top card left as if dragged, which makes the stack report a left swipe and so
     * records a footprint. The card tilts to -10 degrees in 125 ms. After a 100 ms delay it moves
     * 2000 px left and 500 px down over 250 ms, all in one set.
     */
    public void swipeLeft() {
        // With no cards left getTopView has nothing to animate, so the button does nothing.
        if (extractRemainingDatas().isEmpty()) return;
        CardContainerView target = cardStackView.getTopView();

        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("rotation", -10f));
        rotation.setDuration(125);

        ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));

        ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translateX.setStartDelay(100);
        translateY.setStartDelay(100);
        translateX.setDuration(250);
        translateY.setDuration(250);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translateX, translateY);

        cardStackView.swipe(SwipeDirection.Left, set, true);
    }

    /**
     * Mirror of swipeLeft: tilts to +10 degrees and moves 2000 px right, giving a right swipe that
     * skips the footprint.
     */
    public void swipeRight() {
        if (extractRemainingDatas().isEmpty()) return;
        CardContainerView target = cardStackView.getTopView();

        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("rotation", 10f));
        rotation.setDuration(125);

        ValueAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
        ValueAnimator translateY = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));

        translateX.setStartDelay(100);
        translateY.setStartDelay(100);
        translateX.setDuration(250);
        translateY.setDuration(250);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translateX, translateY);

        cardStackView.swipe(SwipeDirection.Right, set, true);
    }

    // list thẻ follow còn lại
    private LinkedList<MemberData> extractRemainingDatas() {
        LinkedList<MemberData> spots = new LinkedList<>();
        for (int i = cardStackView.getTopIndex(); i < adapter.getCount(); i++) {
            spots.add(adapter.getItem(i));
        }
        return spots;
    }

    // PHẦN LOGIC XỬ LÍ VỚI SERVER
    // hàm thêm follow tracker (tính follow member với header token biến final)
    private void addFootPrint(final Long uid) {
        Prefs prefs = Prefs.getInstance(this);
        String token = prefs.getAccessToken();

        if (token == null) return;
        ApiManager.getInstance(this).addTrackerRequest(token, uid, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onErrorFromServer(int code, String message) {

            }

            @Override
            public void onAccessTokenInvalid() {
                addFootPrint(uid);
            }

        });
    }

    // hàm lấy follow từ one member cụ thể (tính follow member với header token biến final)
    private void checkFavorite() {
        Prefs prefs = Prefs.getInstance(this);
        String token = prefs.getAccessToken();

        if (token == null) return;
        // Nothing to check once the top index reaches the list size. The heart then stays as
        // onCardSwiped left it, off and disabled.
        if (cardStackView.getTopIndex() >= femaleList.size()) return;

        Map<String, Object> req = new HashMap<>();
        req.put("uid", femaleList.get(cardStackView.getTopIndex()).getUid());

        ApiManager.getInstance(this).readFavoriteMember(token, req, new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                if (!response.getData().isEmpty()) {
                    updateFavoriteState(true, true);
                } else {
                    updateFavoriteState(false, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                updateFavoriteState(false, true);
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                updateFavoriteState(false, true);

            }

            @Override
            public void onAccessTokenInvalid() {
                // An invalid token repeats the whole check, and the heart stays disabled until one
                // of the other callbacks arrives.
                checkFavorite();
            }
        });
    }

    // hàm thêm follow cho member cụ thể (tính follow member với header token biến final)
    private void addFavorite() {
        Prefs prefs = Prefs.getInstance(this);
        String token = prefs.getAccessToken();

        if (token == null) return;
        // Guards the get below; past the last card there is no member to add.
        if (cardStackView.getTopIndex() >= femaleList.size()) return;

        ApiManager.getInstance(this).addFavoriteRequest(token, femaleList.get(cardStackView.getTopIndex()).getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {

            }

            @Override
            public void onError(Throwable e) {
                updateFavoriteState(false, true);
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                updateFavoriteState(false, true);
            }

            @Override
            public void onAccessTokenInvalid() {
                addFavorite();
            }
        });
    }

    // hàm xóa follow cho member cụ thể (tính follow member với header token biến final)
    private void deleteFavorite() {
        Prefs prefs = Prefs.getInstance(this);
        String token = prefs.getAccessToken();

        if (token == null) return;
        if (cardStackView.getTopIndex() >= femaleList.size()) return;

        ApiManager.getInstance(this).deleteFavoriteRequest(token, femaleList.get(cardStackView.getTopIndex()).getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onErrorFromServer(int code, String message) {

            }

            @Override
            public void onAccessTokenInvalid() {
                deleteFavorite();
            }
        });
    }

}
