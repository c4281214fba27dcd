/*
 * Shows a mission's title, body and hint with start and cancel buttons. Start opens the mission
 * link in another app through an ACTION_VIEW intent, and cancel closes the screen by calling the
 * host activity's back handling.
 */
package com.renvalin.fateyandroid.fragment.mission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.Mission;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

public class MissionStartFragment extends BaseSupportFragment implements
        View.OnClickListener{
    private static final String ARG_MISSION = "mission";
    /**
     * Set by newInstance and kept in the arguments, from which onCreate reads it again when the
     * system creates the fragment anew. initData reads it, so it must be non-null.
     */
    private Mission mission;

    private TextView tvTitle;
    private TextView tvBody;
    private TextView tvHint;
    private TextView tvStart;
    private TextView tvCancel;

    public MissionStartFragment() {
        // required empty const
    }

    public static MissionStartFragment newInstance(Mission mission) {
        Bundle args = new Bundle();

        MissionStartFragment fragment = new MissionStartFragment();
        args.putSerializable(ARG_MISSION, mission);
        fragment.setArguments(args);
        // Also set directly, so the mission is present before onCreate reads it again from the
        // arguments.
        fragment.mission = mission;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field keeps whatever newInstance assigned.
        if (getArguments() != null) {
            mission = (Mission) getArguments().getSerializable(ARG_MISSION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mission_start, container, false);
    }

    @Override
    public void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBody = (TextView) view.findViewById(R.id.tv_body);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        tvStart = (TextView) view.findViewById(R.id.tv_start);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        // Both buttons share onClick, which tells them apart by view id.
        tvStart.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Needs initView to have run first, since it fills the text views found there.
        tvTitle.setText(mission.getTitle());
        tvBody.setText(mission.getBody());
        tvHint.setText(mission.getHint());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                // Calls the activity's back handling, so cancel acts like the system back key.
                getActivity().onBackPressed();
                break;
            case R.id.tv_start:
                // An app that handles the link's scheme opens it. If none is installed,
                // startActivity throws ActivityNotFoundException, and Uri.parse needs a non-null
                // link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mission.getLink()));
                startActivity(intent);
                break;
        }

    }
}
