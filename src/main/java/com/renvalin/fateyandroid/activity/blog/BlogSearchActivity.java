/*
 * Search screen with a category chooser and a submit button; submitting hands a result back to the
 * caller and closes. onClick routes taps: the chooser opens showDialogChooseCategory, and submit
 * calls submitSearchInfor with result code 2. That code first goes through the network check and
 * returns only when connected, while any other code returns immediately.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

public class BlogSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private View rlChooseCategory;
    private View btSubmitSearch;

    @Override
    public void initView() {
        setContentView(R.layout.activity_blog_search);
        applyStartAnimation();
        rlChooseCategory = findViewById(R.id.rlChooseCategory);
        btSubmitSearch = findViewById(R.id.btSubmitSearch);
        rlChooseCategory.setOnClickListener(this);
        btSubmitSearch.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The toolbar back button finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        getFateyToolbar()
                .setTitleByString(getString(R.string.blog_list_header_title_search))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlChooseCategory:
                showDialogChooseCategory();
                break;
            case R.id.btSubmitSearch:
                // 2 becomes the result code delivered to the activity that started this one.
                submitSearchInfor(2);
                break;
        }
    }

    private void showDialogChooseCategory() {

    }

    public void submitSearchInfor(final int resultCode) {
        // Result code 2 needs a connection. If the check is ignored, no result is set and the
        // screen stays open.
        if (resultCode == 2) {
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    setDataAndFinish(resultCode);
                }

                @Override
                public void networkIgnored() {

                }
            });
        } else {
            setDataAndFinish(resultCode);
        }
    }

    private void setDataAndFinish(int resultCode) {
        // The result carries a Bundle under "search_param", which has no entries as built here.
        Bundle bundleSearch = new Bundle();
        Intent intent = new Intent();
        intent.putExtra("search_param", bundleSearch);
        setResult(resultCode, intent);
        finish();
        applyFinishAnimation();
    }
}
