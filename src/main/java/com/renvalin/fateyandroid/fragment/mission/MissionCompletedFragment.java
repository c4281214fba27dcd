/*
 * Shows a finished mission's title and point bonus and lets the user claim it. Tapping the bonus
 * text runs the base class network check, then posts the mission id with the stored access token.
 * On success the host MissionActivity marks the mission complete and the screen closes with a back
 * press.
 */
package com.renvalin.fateyandroid.fragment.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MissionActivity;
import com.renvalin.fateyandroid.custom.model.Mission;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

public class MissionCompletedFragment extends BaseSupportFragment {
    private static final String ARG_MISSION = "mission";
    /**
     * Set by newInstance and kept in the arguments, from which onCreate reads it again when the
     * system creates the fragment anew. initData dereferences it, so it must be non-null.
     */
    private Mission mission;

    private TextView tvTitle;
    private TextView tvBonus;
    private TextView tvGetBonus;

    public MissionCompletedFragment() {
        // required empty const
    }

    public static MissionCompletedFragment newInstance(Mission mission) {
        Bundle args = new Bundle();

        MissionCompletedFragment fragment = new MissionCompletedFragment();
        args.putSerializable(ARG_MISSION, mission);
        fragment.setArguments(args);
        // The field is also set directly, so the fragment has the mission even before onCreate
        // reads the arguments back.
        fragment.mission = mission;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mission = (Mission) getArguments().getSerializable(ARG_MISSION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mission_completed, container, false);
    }

    @Override
    public void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBonus = (TextView) view.findViewById(R.id.tv_bonus);
        tvGetBonus = (TextView) view.findViewById(R.id.tv_get_bonus);
    }

    @Override
    public void initData() {
        tvTitle.setText(mission.getTitle());
        // String.format fills the mission_point_format resource with mission.getPoint().
        tvBonus.setText(String.format(getContext().getResources().getString(R.string.mission_point_format), mission.getPoint()));
        tvGetBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prePostMission();
            }
        });
    }

    private void prePostMission() {
        // postMission runs only from networkConnected; when the check is ignored nothing is
        // posted.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                postMission();
            }

            @Override
            public void networkIgnored() {
            }
        });
    }

    private void postMission() {
        String accessToken = Prefs.getInstance(getContext()).getAccessToken();
        // Without a stored token no request is made and the screen stays as it is.
        if (accessToken == null) {
            return;
        }

        ApiManager.getInstance(getContext()).postMission(accessToken, mission.getMissionId(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
            @Override
            public void onAccessTokenInvalid() {
                // Starts over from the network check, and postMission reads the token from Prefs
                // again; this repeats for as long as this callback keeps firing.
                prePostMission();
            }

            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is done.
                if (getActivity() == null) {
                    return;
                }
                // The mission is marked complete before the back press closes this screen.
                if (getActivity() instanceof MissionActivity) {
                    ((MissionActivity) getActivity()).setComplete(mission.getMissionId());
                }
                getActivity().onBackPressed();
            }

            // Network and server errors leave the screen unchanged, and the click listener stays
            // set, so the user can tap again.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onErrorFromServer(int code, String message) {

            }
        });
    }
}
