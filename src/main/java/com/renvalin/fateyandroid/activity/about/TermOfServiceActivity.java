/*
 * Supplies the shared web view screen with the terms of service's fixed title and the address of
 * the page it loads.
 */
package com.renvalin.fateyandroid.activity.about;

public class TermOfServiceActivity extends BaseWebViewActivity {
    @Override
    protected String getWebTitle() {
        return "\u5229\u7528\u898f\u7d04";
    }

    @Override
    protected String getWebUrl() {
        return "https://service.example/kiyaku.php?token=";
    }
}
