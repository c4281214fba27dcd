/*
 * Hooks the purchase manager calls to drive the loading UI and report outcomes.
 */
package com.renvalin.fateyandroid.iab;

public interface IabManagerCallBack {
    void showLoadingDialog();
    void hideLoadingDialog();
    void initIabFailure();
    void buyComplete(int point);
}
