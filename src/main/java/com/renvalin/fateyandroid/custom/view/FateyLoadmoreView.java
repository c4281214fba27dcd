/*
 * A load-more footer for a list. The LoadMoreFooter callbacks map to states that only change the
 * footer's visibility, while a separate pair of methods starts and stops a rotation on the loading
 * icon.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.listener.LoadMoreFooter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FateyLoadmoreView extends LinearLayout implements LoadMoreFooter {

    private ImageView ivLoading;

    private Animation rotation;
    /**
     * Starts at -1, the init value, so the first setState(LOADING_STATE_NORMAL) call in init is
     * not skipped by the equality check.
     */
    private int mState = -1;

    public FateyLoadmoreView(Context context) {
        super(context);
        init();
    }

    public FateyLoadmoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FateyLoadmoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.female_list_loadmore, this);
        ivLoading = (ImageView) findViewById(R.id.ivLoadingArrow);
        setPadding(0, 0, 0, 0);
        setState(LOADING_STATE_NORMAL);
    }

    public void startLoadingAnimation(){
        // The animation is reloaded on each start and kept in a field so stopLoadingAnimation can
        // cancel it; if start never ran, stop only hides the view.
        rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.loadmore_rotate_anim);
        ivLoading.startAnimation(rotation);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the footer with GONE, unlike the normal state, which uses INVISIBLE and keeps the
     * footer's space in the layout.
     */
    public void stopLoadingAnimation(){
        if (rotation != null){
            rotation.cancel();
            rotation.reset();
        }

        setVisibility(View.GONE);
    }

    public void setState(int state) {
        // A call with the current state does nothing.
        if (mState == state){
            return;
        }

        mState = state;

        switch (state) {
            case LOADING_STATE_NORMAL:
                setVisibility(INVISIBLE);
                break;
            case LOADING_STATE_PREPARE:
                setVisibility(VISIBLE);
                break;
            case LOADING_STATE_LOAD:
                setVisibility(VISIBLE);
                break;
            // The complete state is stored only briefly: the recursive call moves on to normal, so
            // mState ends at 0 and the footer is invisible.
            case LOADING_STATE_COMPLETE:
                setState(LOADING_STATE_NORMAL);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        setState(LOADING_STATE_LOAD);
    }

    @Override
    public void onPrepareLoad() {
        setState(LOADING_STATE_PREPARE);
    }

    @Override
    public void onLoadCancel() {
        setState(LOADING_STATE_NORMAL);
    }

    @Override
    public void onLoadCompleted() {
        setState(LOADING_STATE_COMPLETE);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingState {}
    private static final int LOADING_STATE_INIT = -1;
    public static final int LOADING_STATE_NORMAL = 0;
    public static final int LOADING_STATE_PREPARE = 1;
    public static final int LOADING_STATE_LOAD = 2;
    public static final int LOADING_STATE_COMPLETE = 3;
}
