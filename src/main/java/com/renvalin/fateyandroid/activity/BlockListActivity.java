/*
 * Shows a list of members fetched with readBlockMember and lets the user unblock one. initData
 * builds the adapter over lisBlockData, hooks up pull-to-refresh and starts the first load. Every
 * load goes through a network check, clears the shared list, fetches with the stored access token,
 * then refills the list or shows the empty view. Tapping delete on a row opens a confirm dialog,
 * calls the delete API with that row's uid and reloads the whole list on success. The back button
 * either just finishes or also sends a broadcast, depending on the launching intent's extras.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.BlockListAdapter;
import com.renvalin.fateyandroid.custom.view.DialogMessage;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockListActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvBlock;
    /**
     * Backing list shared with blockListAdapter; it is changed in place and the adapter notified,
     * never reassigned, so the adapter always reads the current rows.
     */
    private List<MemberData> lisBlockData;
    private BlockListAdapter blockListAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_block_list);
        applyStartAnimation();
        initLoadingView((RelativeLayout) findViewById(R.id.block_list_root_view));
        swipeRefreshLayout = findViewById(R.id.swipe_Refresh_Favorite_List);
        lvBlock = findViewById(R.id.lv_block_list);
    }

    @Override
    public void initData() {
        initViewBar();
        lisBlockData = new ArrayList<>();
        blockListAdapter = new BlockListAdapter(this, lisBlockData, new BlockListAdapter.OnClickDeleteBlock() {
            @Override
            public void onClickDelete(int pos) {
                showDialogConfirmDelete(pos);
            }
        });
        lvBlock.setAdapter(blockListAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        loadBlockListData(false);
    }

    /**
     * isShowDialog true means the caller already shows progress, either the swipe spinner or the
     * loading dialog opened by a delete, so no new loading dialog is shown.
     */
    private void loadBlockListData(final boolean isShowDialog) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                loadBlockListDataFromServer(isShowDialog);
            }

            @Override
            public void networkIgnored() {
                // Stops a pull-to-refresh spinner when the request is not sent.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadBlockListDataFromServer(final boolean isShowDialog) {
        if (!isShowDialog) {
            showLoadingDialog(false);
        }
        // Emptied before the request because showBlockListData appends with addAll; without this a
        // reload would duplicate every row.
        lisBlockData.clear();
        blockListAdapter.notifyDataSetChanged();
        String token = Prefs.getInstance(this).getAccessToken();
        Map<String, Object> params = new HashMap<>();
        // Example: getAdult() true sends adult=0, false sends adult=2.
        boolean isLike = Prefs.getInstance(this).getAdult();
        int adult;
        if (!isLike) {
            adult = 2;
        } else {
            adult = 0;
        }
        params.put("adult", adult);
        ApiManager.getInstance(this).readBlockMember(token, params, new ApiHasTokenResponseCallback<ApiArrayResponse<MemberData>>() {

            @Override
            public void onSuccess(ApiArrayResponse<MemberData> response) {
                showBlockListData(response);
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                lvBlock.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // Re-runs the whole load, which reads the access token from Prefs again and clears
                // the list again, with the same isShowDialog flag.
                loadBlockListDataFromServer(isShowDialog);
            }

            @Override
            public void onError(Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
                hideLoadingDialog();
            }
        });
    }

    private void showBlockListData(ApiArrayResponse<MemberData> response) {
        swipeRefreshLayout.setRefreshing(false);
        // A null response is treated the same as an empty list: empty view shown, list hidden.
        if (response == null) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
            lvBlock.setVisibility(View.GONE);
            return;
        }
        List<MemberData> listBlockData = response.getData();
        if (listBlockData == null || listBlockData.size() <= 0) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
            lvBlock.setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.GONE);
            if (lvBlock.getVisibility() == View.GONE) {
                lvBlock.setVisibility(View.VISIBLE);
            }
            // Appends to the list that was cleared at the start of this load, so the adapter shows
            // only the server's rows.
            lisBlockData.addAll(listBlockData);
            blockListAdapter.notifyDataSetChanged();
        }
    }

    private void initViewBar() {
        getFateyToolbar().showBackButton().setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                if (intent != null) {
                    // Each extra counts only if its value equals its own key, ignoring case; a
                    // missing or different value falls through to actionBack.
                    String backDetailFemaleFlag = intent.getStringExtra("from_detail_female_to_block_list");
                    String backMyPageFlag = intent.getStringExtra("from_my_page");
                    if ("from_detail_female_to_block_list".equalsIgnoreCase(backDetailFemaleFlag)) {
                        finish();
                    } else if ("from_my_page".equalsIgnoreCase(backMyPageFlag)) {
                        finish();
                    } else {
                        actionBack();
                    }
                } else {
                    actionBack();
                }
            }
        }).setTitleByString(getString(R.string.block_list_title));
    }

    /**
     * Broadcasts a fixed action so any receiver registered for it is told this screen is closing,
     * then finishes with the exit animation.
     */
    private void actionBack() {
        Intent intentFromActivityToActivity = new Intent();
        intentFromActivityToActivity.setAction("com.rikkeisotf.fetayaandroid.action.back.blocklist");
        sendBroadcast(intentFromActivityToActivity);
        finish();
        applyFinishAnimation();
    }

    private void showDialogConfirmDelete(final int pos) {
        DialogMessage dlgDelete = new DialogMessage.Builder(BlockListActivity.this)
                .buttonNoText(this.getString(R.string.block_female_view_back_btn))
                .buttonYesText(this.getString(R.string.block_female_view_unblock_btn))
                .message(this.getString(R.string.block_female_view_title_lbl))
                .build();
        dlgDelete.setOnButtonClickListener(new DialogMessage.OnButtonClickListener() {
            @Override
            public void onButtonYesClick() {
                deleteBlockMember(pos);
            }

            @Override
            public void onCancelClick() {

            }
        });
        dlgDelete.show();
    }

    private void deleteBlockMember(final int pos) {
        checkAndHandleNetworkConnect(new CheckNetworkCallback() {
            @Override
            public void networkConnected() {
                deleteBlockMemberToServer(pos);
            }

            @Override
            public void networkIgnored() {

            }
        });
    }

    public void deleteBlockMemberToServer(final int pos) {
        showLoadingDialog(false);
        // pos is the row index reported by the adapter and is used directly on lisBlockData, the
        // list the adapter displays.
        MemberData member = lisBlockData.get(pos);
        String token = Prefs.getInstance(this).getAccessToken();
        ApiManager.getInstance(this).deleteBlockMember(token,member.getUid(), new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {

            @Override
            public void onSuccess(ApiResponse<ResponseData> response) {
                // Reloads with isShowDialog true because the loading dialog shown above is still
                // open; the reload's success or error path hides it.
                loadBlockListData(true);
            }

            @Override
            public void onError(Throwable error) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // Retries the delete for the same row, reading the access token from Prefs again.
                deleteBlockMemberToServer(pos);
            }
        });
    }

    @Override
    public void onRefresh() {
        // After 100 ms the spinner is forced on and the list reloads without a loading dialog, so
        // only the swipe spinner shows progress.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadBlockListData(true);
            }
        }, 100);
    }
}
