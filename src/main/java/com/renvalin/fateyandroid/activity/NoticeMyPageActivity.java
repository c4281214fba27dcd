/*
 * Shows the notice list fetched from the server, with pull-to-refresh. initData shows a loading
 * dialog and calls getDataFromServer. On success that method replaces the contents of listNotice
 * and either creates the adapter once or hands the refreshed list to the existing adapter. Every
 * path through getDataFromServer hides the loading dialog.
 */
package com.renvalin.fateyandroid.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.NoticeAdapter;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.data.prefs.Prefs;

import java.util.ArrayList;

public class NoticeMyPageActivity extends BaseAppCompatActivity {
    private RecyclerView ryNotice;
    private NoticeAdapter adapterNotice;
    /**
     * Reused for the life of the screen; each successful load clears it and refills it in place.
     */
    private ArrayList<InformationData> listNotice = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void initView() {
        setContentView(R.layout.activity_notice_my_page);
        ryNotice = findViewById(R.id.ryNotice);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshNotice);
        RelativeLayout parentLayout = findViewById(R.id.root_layout);
        initLoadingView(parentLayout);
    }

    @Override
    public void initData() {
        getFateyToolbar().setTitleByString(getResources().getString(R.string.text_title_notice))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The dialog is shown only for the first load, not for refreshes.
        showLoadingDialog(true);
        getDataFromServer();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
                // The refresh indicator is cleared as soon as the request is started, not when the
                // response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupList() {
        // The adapter is created on the first successful response, so the RecyclerView has no
        // adapter until then; later loads call updateListInfo instead.
        if (adapterNotice == null) {
            adapterNotice = new NoticeAdapter(this, listNotice);
            ryNotice.setAdapter(adapterNotice);
        } else {
            adapterNotice.updateListInfo(listNotice);
        }
    }

    private void getDataFromServer() {
        String mAccessToken = Prefs.getInstance(this).getAccessToken();

        // With no stored token the dialog is hidden and no request is made.
        if (mAccessToken == null) {
            hideLoadingDialog();
            return;
        }

        ApiManager.getInstance(this).getInformationsRequest(mAccessToken, new ApiResponseCallback<ApiArrayResponse<InformationData>>() {
            @Override
            public void onSuccess(ApiArrayResponse<InformationData> response) {
                // A non-zero code leaves the previously shown notices unchanged.
                if (response.getResponseMeta().getCode() == 0) {
                    listNotice.clear();
                    listNotice.addAll(response.getData());
                    setupList();
                }
                hideLoadingDialog();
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
}
