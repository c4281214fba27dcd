/*
 * Gives BaseWebViewActivity a fixed title string and page address through its two overrides.
 */
package com.renvalin.fateyandroid.activity;

import com.renvalin.fateyandroid.activity.about.BaseWebViewActivity;

public class InductionKarenActivity extends BaseWebViewActivity {
    @Override
    protected String getWebTitle() {
        return "華恋牝妻";
    }

    @Override
    protected String getWebUrl() {
        return "http://ad.partner.example/lp/01?token=";
    }
}
