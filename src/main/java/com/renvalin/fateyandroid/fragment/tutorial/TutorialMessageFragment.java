/*
 * Presents a single tutorial screen whose body text is an HTML string resource and whose next view
 * moves the tutorial on through TutorialActivity.nextPage. State is the two looked-up text views
 * and the host activity captured at attach time; initView must run before initData, which writes
 * into tvContent.
 */
package com.renvalin.fateyandroid.fragment.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.TutorialActivity;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

public class TutorialMessageFragment extends BaseSupportFragment {

    private TextView tvContent;
    private TextView tvNext;

    /**
     * Set only in onAttach; null before that, so the click handler tests it.
     */
    private TutorialActivity activity;

    public static TutorialMessageFragment newInstance() {
        Bundle args = new Bundle();
        TutorialMessageFragment fragment = new TutorialMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException when attached to an activity that is not a TutorialActivity.
        activity = (TutorialActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tutorial_message, container, false);
    }

    @Override
    public void initView(View rootView) {
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvNext = (TextView) rootView.findViewById(R.id.tv_next);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.nextPage();
                }
            }
        });
    }

    @Override
    public void initData() {
        // The string holds markup; fromHtml converts it so tags render as formatting.
        tvContent.setText(Html.fromHtml(getResources().getString(R.string.tutorial_message_content)));
    }
}
