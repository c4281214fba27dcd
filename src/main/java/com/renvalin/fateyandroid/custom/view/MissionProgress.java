/*
 * Draws a mission's progress as a label plus a bar whose width is set by its LinearLayout weight.
 * Every constructor inflates the same child layout and caches the label and bar. setData then
 * chooses one of three displays: cleared, completed by count, or partly done. The bar's weight is
 * 100 in the first two cases and scales with the completed fraction in the third.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.Mission;

public class MissionProgress extends LinearLayout {
    private Context context;

    private TextView mTvTitle;
    private View mViewProgress;

    public MissionProgress(Context context) {
        super(context);
        this.context = context;
        initLayout(context);
    }

    public MissionProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    public MissionProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout(context);
    }

    public MissionProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot set to false and then calling addView adds the layout as one
        // child, using layout params built for this parent.
        View view = layoutInflater.inflate(R.layout.layout_custom_mission_progress, this, false);
        mTvTitle = view.findViewById(R.id.tv_progress);
        mViewProgress = view.findViewById(R.id.v_progress);
        addView(view);
    }

    public void setData(Mission mission) {
        // A null mission, or a null count from the Mission getters, throws NullPointerException
        // when it is unboxed.
        if (mission.getNoPointGet()) {
            mTvTitle.setTextColor(context.getResources().getColor(R.color.white));
            mTvTitle.setText(context.getResources().getString(R.string.mission_clear));
            mViewProgress.setBackgroundResource(R.drawable.bg_completed_mission_progress);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    100.0f);
            mViewProgress.setLayoutParams(layoutParams);
        } else {
            // The format string takes the completed count first and the target second.
            // Html.fromHtml lets that string contain markup.
            String contentFormatted = String.format(context.getResources().getString(R.string.mission_count_format), mission.getResultCnt(), mission.getCnt());
            mTvTitle.setText(Html.fromHtml(contentFormatted));

            // This check runs before the division, so a target of 0 with a result of 0 or more is
            // shown as complete instead of dividing by zero.
            if (mission.getResultCnt() >= mission.getCnt()) {
                mViewProgress.setBackgroundResource(R.drawable.bg_completed_mission_progress);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                        100.0f);
                mViewProgress.setLayoutParams(layoutParams);
            } else {
                // For example, 3 of 8 gives 0.375, so the bar's weight becomes 37.5.
                float percent = mission.getResultCnt().floatValue() / mission.getCnt().floatValue();
                mViewProgress.setBackgroundResource(R.drawable.bg_available_mission_progress);
                Log.e("View", "Percent: " + percent);
                if (percent > 1.0) {
                    percent = 1.0f;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                        100.0f * percent);
                mViewProgress.setLayoutParams(layoutParams);
            }
        }
    }
}
