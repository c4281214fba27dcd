/*
 * Lists the user's missions from the server in a RecyclerView and opens a start or completion
 * fragment when one is tapped. initData wires the adapter to missionList, then preGetMission
 * checks the network before getMission requests data with the saved access token. The response map
 * is turned into Mission objects with Gson and the shared list is refilled in place. setComplete
 * lets other code flag a mission by id and redraw the list, and both fragments are added over the
 * same container with back-stack entries.
 */
package com.renvalin.fateyandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.MissionAdapter;
import com.renvalin.fateyandroid.custom.model.Mission;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiMapResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.mission.MissionCompletedFragment;
import com.renvalin.fateyandroid.fragment.mission.MissionStartFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MissionActivity extends BaseAppCompatActivity implements MissionAdapter.OnItemClickListener {
    private ImageView ivBack;
    private RecyclerView rcMission;
    private MissionAdapter mAdapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<Mission> missionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_mission);
        applyStartAnimation();

        ivBack = (ImageView) findViewById(R.id.iv_back);
        rcMission = (RecyclerView) findViewById(R.id.rc_mission);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyFinishAnimation();
            }
        });

        // The loading view is attached to the same container that later hosts the mission
        // fragments.
        initLoadingView((RelativeLayout) findViewById(R.id.rl_mission_bound));
    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcMission.setLayoutManager(layoutManager);
        mAdapter = new MissionAdapter(this, missionList);
        mAdapter.setOnItemClickListener(this);
        rcMission.setAdapter(mAdapter);
        preGetMission();
    }

    private void preGetMission() {
        // When the network is ignored nothing happens and no spinner is shown.
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                showLoadingDialog(true);
                getMission();
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    private void getMission() {
        String token = Prefs.getInstance(this).getAccessToken();
        // Without a saved token no request is made and the spinner is hidden.
        if (token == null) {
            hideLoadingDialog();
            return;
        }
        ApiManager.getInstance(this).getMission(token, 1, new ApiResponseCallback<ApiMapResponse<LinkedHashMap<Object, Object>>>() {
            @Override
            public void onSuccess(ApiMapResponse<LinkedHashMap<Object, Object>> data) {
                if (data == null) {
                    hideLoadingDialog();
                    return;
                }
                missionList.clear();
                // The untyped map is written to JSON and read back as Map<String, Mission> to get
                // typed Mission objects; only the values are kept.
                Gson gson = new Gson();
                String json = gson.toJson(data.getData());
                Map<String, Mission> map = gson.fromJson(json, new TypeToken<Map<String, Mission>>() {
                }.getType());
                // A null map, for example when data.getData() is null and Gson writes "null",
                // leaves the list empty but still refreshes the adapter.
                if (map != null) {
                    for (Map.Entry<String, Mission> entry : map.entrySet()) {
                        missionList.add(entry.getValue());
                    }
                }
                mAdapter.notifyDataSetChanged();
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable error) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int httpCode, String message) {
                hideLoadingDialog();
            }
        });
    }

    private void startMission(Mission mission) {
        MissionStartFragment fragment = MissionStartFragment.newInstance(mission);
        FragmentUtil.addFragment_BackStack_Animation(this, R.id.rl_mission_bound, fragment);
    }

    /**
     * Flags every mission whose id matches, including duplicates, and skips null entries.
     */
    public void setComplete(long missionId) {
        if (missionList == null) {
            return;
        }

        for (int i = 0; i < missionList.size(); i++) {
            if (missionList.get(i) == null) {
                continue;
            }

            if (missionList.get(i).getMissionId() == missionId) {
                missionList.get(i).setNoPointGet(true);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void endMission(Mission mission) {
        MissionCompletedFragment fragment = MissionCompletedFragment.newInstance(mission);
        FragmentUtil.addFragment_BackStack_Animation(this, R.id.rl_mission_bound, fragment);
    }

    @Override
    public void onItemClicked(Mission mission, boolean isFullMission) {
        // A full mission opens the completed fragment, and any other opens the start fragment.
        if (isFullMission) {
            endMission(mission);
        } else {
            startMission(mission);
        }
    }
}
