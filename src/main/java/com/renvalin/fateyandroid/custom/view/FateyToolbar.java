/*
 * Hosts a custom toolbar layout inside a Toolbar and lets callers change it through chainable
 * methods. Both constructors call init, which inflates the layout into this view and caches the
 * child views; every other method depends on those cached references. Each setter either changes
 * one child's visibility, text or enabled state, or attaches a click listener, and most return
 * this so that calls can chain. If an id is missing from the layout, its field stays null and the
 * methods that use that field throw NullPointerException.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvalin.fateyandroid.R;

public class FateyToolbar extends Toolbar {
    private ImageView ivBack;
    private ImageView ivTel;
    private ImageView ivRanking;
    private View separatorLine;

    private TextView tvTitle;

    private LinearLayout lnTel;
    private LinearLayout lnMenu;
    private LinearLayout lnTextClose;
    private LinearLayout lnTopBarComplete;
    private LinearLayout lnSkip;

    /**
     * Holds the listener last passed to either setBackOnClickListener or setTitleOnClickListener,
     * so getBackListener returns whichever of the two was called most recently.
     */
    private View.OnClickListener backListener;
    private TextView tvClear;
    private TextView tvAllRead;
    private TextView tvSumReadReplyNum;

    public FateyToolbar(Context context) {
        super(context);
        init();
    }

    public FateyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Passing this as the root attaches the inflated views directly to the toolbar, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.custom_toolbar, this);

        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        separatorLine = findViewById(R.id.toolbarSeparator);
        lnTel = findViewById(R.id.lnTopBarTel);
        ivTel = findViewById(R.id.ivTel);
        lnMenu = findViewById(R.id.lnTopBarMenu);
        lnTextClose = findViewById(R.id.lnTopBarClose);
        ivRanking = findViewById(R.id.ivRanking);
        lnTopBarComplete = findViewById(R.id.lnTopBarComplete);
        lnSkip = findViewById(R.id.lnTopBarSkip);
        tvClear = findViewById(R.id.tv_clear);
        tvAllRead = findViewById(R.id.tv_all_read);
        tvSumReadReplyNum = findViewById(R.id.tv_sum_read_reply_num);

        // Clears the view padding and the content insets the Toolbar takes from its theme, so the
        // inflated layout can use the full width.
        setPadding(0, 0, 0, 0);
        setContentInsetsAbsolute(0, 0);
    }

    public FateyToolbar setTitleByString(String title) {
        tvTitle.setText(title);
        return this;
    }

    public FateyToolbar setTitleBySpan(SpannableString spannableString) {
        tvTitle.setText(spannableString);
        return this;
    }

    public FateyToolbar setTitleByResId(int text) {
        // getString throws Resources.NotFoundException for an id that does not exist.
        return setTitleByString(getResources().getString(text));
    }

    public FateyToolbar setSumReadReplyNum(int sumReplyNum) {
        // Zero and negative counts hide the badge; 1 to 20 are shown as numbers, and anything
        // larger is capped, so 5 shows "5" and 21 shows "20+".
        if (sumReplyNum <= 0) {
            tvSumReadReplyNum.setVisibility(View.GONE);
        } else {
            tvSumReadReplyNum.setVisibility(View.VISIBLE);
            if (sumReplyNum > 20) {
                tvSumReadReplyNum.setText("20+");
            } else {
                tvSumReadReplyNum.setText(String.valueOf(sumReplyNum));
            }
        }
        return this;
    }

    public void setTitleTextSize(float size) {
        // The size is read as raw pixels, not sp, so a value such as the result of getDimension
        // should be passed unchanged.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public FateyToolbar setBackOnClickListener(View.OnClickListener backListener) {
        this.backListener = backListener;
        // performBack clicks this same icon, so the listener set here also runs when the back
        // action is triggered in code.
        ivBack.setOnClickListener(backListener);
        return this;
    }

    public FateyToolbar setTitleOnClickListener(View.OnClickListener backListener) {
        // Writes the same field as setBackOnClickListener, so after this call getBackListener
        // returns the title listener.
        this.backListener = backListener;
        tvTitle.setOnClickListener(backListener);
        return this;
    }

    public FateyToolbar setMenuOnClickListener(View.OnClickListener onClickListener) {
        lnMenu.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar setTelOnClickListener(View.OnClickListener onClickListener) {
        lnTel.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar setRankingOnClickListener(View.OnClickListener onClickListener) {
        ivRanking.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar showBackButton() {
        ivBack.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideBackButton() {
        // INVISIBLE keeps the icon's layout space, unlike the GONE used when hiding the tel,
        // ranking and menu items.
        ivBack.setVisibility(View.INVISIBLE);
        return this;
    }

    public FateyToolbar showTextRight() {
        lnTextClose.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideTextRight() {
        lnTextClose.setVisibility(View.INVISIBLE);
        return this;
    }

    public FateyToolbar setTextRightOnClickListener(View.OnClickListener onClickListener) {
        lnTextClose.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar showTelButton() {
        lnTel.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideTelButton() {
        lnTel.setVisibility(View.GONE);
        return this;
    }

    public FateyToolbar showRankingButton() {
        ivRanking.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideRankingButton() {
        ivRanking.setVisibility(View.GONE);
        return this;
    }

    public FateyToolbar setEnabledTelButton(boolean enabled) {
        // Always makes the tel container visible, even when disabling it. Only the inner icon's
        // enabled state changes, and isEnabledTelButton reads that icon.
        lnTel.setVisibility(View.VISIBLE);
        ivTel.setEnabled(enabled);
        return this;
    }

    public boolean isEnabledTelButton() {
        return ivTel.isEnabled();
    }

    public FateyToolbar showMenuButton() {
        lnMenu.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideMenuButton() {
        lnMenu.setVisibility(View.GONE);
        return this;
    }

    public FateyToolbar showCompleteButton(OnClickListener onClickListener) {
        // Shows the button and replaces its click listener in one call. setEnableCompleteButton
        // changes the container's enabled state, not a child's.
        lnTopBarComplete.setVisibility(View.VISIBLE);
        lnTopBarComplete.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar hideCompleteButton() {
        lnTopBarComplete.setVisibility(View.GONE);
        return this;
    }

    public FateyToolbar setEnableCompleteButton(boolean enable) {
        lnTopBarComplete.setEnabled(enable);
        return this;
    }

    public FateyToolbar showSkipButton(OnClickListener onClickListener) {
        lnSkip.setVisibility(View.VISIBLE);
        lnSkip.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar hideSkipButton() {
        lnSkip.setVisibility(View.GONE);
        return this;
    }

    public OnClickListener getBackListener() {
        return backListener;
    }

    public FateyToolbar hideSeparatorLine() {
        return this;
    }

    public FateyToolbar showSeparatorLine() {
        return this;
    }

    public void performBack() {
        // performClick runs the listener set on ivBack, if there is one, and it does not check
        // whether the icon is visible.
        ivBack.performClick();
    }

    public boolean isBackButtonVisible() {
        return ivBack.getVisibility() == View.VISIBLE;
    }

    public FateyToolbar setTitleLargePadding() {
        // getDimension returns a float in pixels, which is truncated here. It is applied only to
        // the left and right, and any top or bottom padding on the title is set to zero.
        int marginSide = (int) getResources().getDimension(R.dimen.padding_large_title_toolbar);
        tvTitle.setPadding(marginSide, 0, marginSide, 0);
        return this;
    }

    public FateyToolbar showClearButton(OnClickListener onClickListener) {
        // Makes the clear label visible and attaches its listener in the same call.
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar setAllReadOnClickListener(OnClickListener onClickListener) {
        tvAllRead.setOnClickListener(onClickListener);
        return this;
    }

    public FateyToolbar showAllReadButton() {
        tvAllRead.setVisibility(View.VISIBLE);
        return this;
    }

    public FateyToolbar hideAllReadButton() {
        tvAllRead.setVisibility(View.GONE);
        return this;
    }
}
