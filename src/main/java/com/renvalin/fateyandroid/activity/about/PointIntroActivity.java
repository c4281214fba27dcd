/*
 * Shows the point-description page under a fixed title, with the back image in place of the close
 * button. The base class must have bound both views by the time super.onCreate returns.
 */
package com.renvalin.fateyandroid.activity.about;

import android.os.Bundle;
import android.view.View;

public class PointIntroActivity extends BaseWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnClose.setVisibility(View.GONE);
        mImgBack.setVisibility(View.VISIBLE);
    }


    @Override
    protected String getWebTitle() {
        return "ポイント説明";
    }

    @Override
    protected String getWebUrl() {
        return "https://webapp.example/point.php?token=";
    }
}
