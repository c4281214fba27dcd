/*
 * Controls an options panel that it inflates into a caller-supplied parent. The panel fills the
 * parent and starts out GONE. show slides the panel down from one configured height above its
 * place and records the touch listener. dismiss slides it back up by the same distance and hides
 * it when the animation ends. visibleOptionCall picks which option group is visible and sets the
 * flags that setCallClick and setVideoCallClick read, so it must be called before either of them.
 * The setters return this so that calls can chain.
 */
package com.renvalin.fateyandroid.custom.view;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvalin.fateyandroid.R;

public class OptionFemaleDetailPopup {
    /**
     * Animation length in milliseconds, used by both show and dismiss.
     */
    private static final int SHOW_POPUP_DURATION = 300;
    private ViewGroup parent;
    private View optionView;

    private LinearLayout rlOption;
    private ImageView ivBlock;
    private ImageView ivFavorite;
    private TextView tvFavorite;
    private ImageView ivPushWarning;
    private TextView tvBlock;

    /**
     * Set by show and reused by dismiss. Before the first show it is 0, so a dismiss at that point
     * does not move the panel and only hides it when the animation ends.
     */
    private float distance;
    private Context context;
    /**
     * Both flags stay null until visibleOptionCall runs, and unboxing null in the call-click
     * setters would throw NullPointerException.
     */
    private Boolean isVideo;
    private Boolean isCall;
    private RelativeLayout rlOptionCallFemaleDetail;
    private LinearLayout llOptionFemaleDetail;
    private LinearLayout llOptionFemaleDetailFirst;
    private RelativeLayout rlBlock;
    private RelativeLayout rlPush;
    private RelativeLayout rlAddPoint;
    private RelativeLayout rlFavorite;
    private RelativeLayout rlReport;

    private OnTouchOutSideOptionListener touchOutSideOptionListener;
    private ImageView ivCall;
    private ImageView ivVideo;

    public interface OnTouchOutSideOptionListener {
        void onTouchOutSide();
    }

    public OptionFemaleDetailPopup(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
        optionView = LayoutInflater.from(context).inflate(R.layout.dialog_option_female_detail, parent, false);
        optionView.setVisibility(View.GONE);
        // The panel is added to the parent as soon as this object is built, so each new instance
        // adds another panel.
        parent.addView(optionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rlOption = optionView.findViewById(R.id.llOption);
        rlOptionCallFemaleDetail = optionView.findViewById(R.id.rlOptionCallFemaleDetail);
        llOptionFemaleDetail = optionView.findViewById(R.id.llOptionFemaleDetail);
        llOptionFemaleDetailFirst = optionView.findViewById(R.id.llOptionFemaleDetailFirst);
        rlBlock = optionView.findViewById(R.id.rlBlock);
        rlPush = optionView.findViewById(R.id.rlPush);
        rlAddPoint = optionView.findViewById(R.id.rlAddPoint);
        rlFavorite = optionView.findViewById(R.id.rlFavorite);
        ivBlock = optionView.findViewById(R.id.ivBlock);
        ivFavorite = optionView.findViewById(R.id.ivFavorite);
        tvFavorite = optionView.findViewById(R.id.tvFavorite);
        tvBlock = optionView.findViewById(R.id.tvBlock);
        rlReport = optionView.findViewById(R.id.rlReport);
        ivPushWarning = optionView.findViewById(R.id.ivPushWarning);
        ivCall = optionView.findViewById(R.id.ivCall);
        ivVideo = optionView.findViewById(R.id.ivVideo);

        // A ViewGroup passes touches to its children first, so this listener only sees events that
        // no child consumes, such as touches on empty space in the container.
        rlOption.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchOutSideOptionListener != null) {
                touchOutSideOptionListener.onTouchOutSide();
            }
            // Every event is consumed, so one gesture (down, moves, up) calls onTouchOutSide
            // several times.
            return true;
        }
    };

    public void visibleOptionCall(boolean isCallMan, boolean isVideoMan) {
        this.isCall = isCallMan;
        this.isVideo = isVideoMan;
        // When either option is offered, only the call group stays visible. Each of the two icons
        // whose flag is false gets its replacement drawable.
        if (isCallMan || isVideoMan) {
            rlOptionCallFemaleDetail.setVisibility(View.VISIBLE);
            llOptionFemaleDetail.setVisibility(View.GONE);
            llOptionFemaleDetailFirst.setVisibility(View.GONE);
            if (!isCallMan) {
                ivCall.setImageResource(R.drawable.icon_tell);
            }
            if (!isVideoMan) {
                ivVideo.setImageResource(R.drawable.icon_video);
            }
        } else {
            rlOptionCallFemaleDetail.setVisibility(View.GONE);
            llOptionFemaleDetail.setVisibility(View.VISIBLE);
            llOptionFemaleDetailFirst.setVisibility(View.VISIBLE);
        }
    }

    public OptionFemaleDetailPopup show(OnTouchOutSideOptionListener listener) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        distance = context.getResources().getDimensionPixelSize(R.dimen.height_option_female_detail);
        // Makes the panel draw above siblings that were added to the parent after it.
        optionView.bringToFront();
        // translationYBy is relative to the starting value, so starting at -distance and moving by
        // +distance leaves the panel at 0.
        optionView.setTranslationY(-distance);
        optionView.setVisibility(View.VISIBLE);
        // The listener is cleared first: starting the slide cancels a running dismiss slide, and
        // its end callback would otherwise hide the panel again.
        optionView
                .animate()
                .setListener(null)
                .translationYBy(distance)
                .setDuration(SHOW_POPUP_DURATION)
                .start();
        // Replaces any listener from an earlier show.
        touchOutSideOptionListener = listener;
        return this;
    }

    public OptionFemaleDetailPopup setBlockClick(View.OnClickListener onClickListener) {
        rlBlock.setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setReportClick(View.OnClickListener onClickListener) {
        rlReport.setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setNotificationClick(View.OnClickListener onClickListener) {
        rlPush.setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setFavoriteClick(View.OnClickListener onClickListener) {
        rlFavorite.setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setAddPoint(View.OnClickListener onClickListener) {
        rlAddPoint.setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setVisibleIconPushWarning(Boolean isVisible) {
        // A null Boolean throws NullPointerException when it is unboxed here.
        if (isVisible) {
            ivPushWarning.setVisibility(View.VISIBLE);
        } else {
            ivPushWarning.setVisibility(View.GONE);
        }
        return this;
    }

    public OptionFemaleDetailPopup setEnabledBlock(boolean enabled) {
        // The icon's enabled state is what isEnabledBlock reports; the label's color is changed
        // separately to match it.
        if (enabled) {
            ivBlock.setEnabled(true);
            tvBlock.setTextColor(ContextCompat.getColor(context, R.color.colorEnableOptionText));
        } else {
            ivBlock.setEnabled(false);
            tvBlock.setTextColor(ContextCompat.getColor(context, R.color.colorDisableOptionText));
        }
        return this;
    }

    public OptionFemaleDetailPopup setImageFavorite(boolean isFavorite) {
        if (isFavorite) {
            ivFavorite.setImageResource(R.drawable.ic_farovite_black);
            tvFavorite.setText(R.string.option_favorite_female_detail);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_not_heart);
            tvFavorite.setText(R.string.option_not_favorite_female_detail);
        }
        return this;
    }

    public boolean isEnabledBlock() {
        return ivBlock.isEnabled();
    }

    /**
     * The panel is hidden only in onAnimationEnd. onAnimationCancel does nothing, so a dismiss cut
     * short by a following show leaves the panel visible.
     */
    public void dismiss() {
        optionView
                .animate()
                .translationYBy(-distance)
                .setDuration(SHOW_POPUP_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        optionView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public OptionFemaleDetailPopup setCallClick(View.OnClickListener onClickListener) {
        // When the call option is not offered, this returns without attaching anything. The row is
        // looked up on every call instead of being cached.
        if (!isCall) {
            return this;
        }
        optionView.findViewById(R.id.rlCall).setOnClickListener(onClickListener);
        return this;
    }

    public OptionFemaleDetailPopup setVideoCallClick(View.OnClickListener onClickListener) {
        if (!isVideo) {
            return this;
        }
        optionView.findViewById(R.id.rlVideoCall).setOnClickListener(onClickListener);
        return this;
    }
}
