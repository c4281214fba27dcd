/*
 * Builds an in-layout popup rather than a Dialog window. The popup is a view inflated into a
 * caller-supplied ViewGroup, placed on top of its siblings, and animated from 20% scale and alpha
 * to full size over SHOW_POPUP_DURATION ms. init must be called first, because the click setters
 * use views bound there. init and the setters return this for chaining. A null title, content or
 * button label hides that element. dismiss removes the view from the parent at once, with no exit
 * animation.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;

public class DialogFemaleDetail {

    /**
     * Length in milliseconds of the scale-and-fade entry animation.
     */
    public static final int SHOW_POPUP_DURATION = 300;
    private ViewGroup parent;
    private View view;
    private TextView tvDialogTitle, tvDialogContent;
    private Button btnDialogOk, btnDialogCancel;
    private Context context;

    public DialogFemaleDetail init(ViewGroup viewGroup, Context context, String title, String content, String okLabel, String cancelLabel){
        this.parent = viewGroup;
        // The parent is passed so the layout's root attributes resolve, but attach is false; the
        // next line adds the view explicitly with full-size layout params.
        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_female_detail, this.parent, false);
        this.parent.addView(this.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Draws the popup above every existing child of the parent.
        view.bringToFront();

        // Start state for the entry animation; the animator below takes it to 1.
        view.setAlpha(0.2f);
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);

        view.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on this view's shared ViewPropertyAnimator by
        // an earlier animation.
        view.animate().scaleX(1f).scaleY(1f).setDuration(SHOW_POPUP_DURATION).alpha(1f).setListener(null).start();

        tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        tvDialogContent = view.findViewById(R.id.tvDialogContent);
        btnDialogOk = view.findViewById(R.id.btnDialogOk);
        btnDialogCancel = view.findViewById(R.id.btnDialogCancel);

        setupView(title, content, okLabel, cancelLabel);

        return this;
    }

    public DialogFemaleDetail setOkClick(View.OnClickListener listener){
        btnDialogOk.setOnClickListener(listener);
        return this;
    }

    public DialogFemaleDetail setCancelClick(View.OnClickListener listener){
        btnDialogCancel.setOnClickListener(listener);
        return this;
    }

    public void dismiss() {
        parent.removeView(view);
    }

    /**
     * Each element is set explicitly to VISIBLE or GONE, so the result does not depend on the
     * visibility declared in the layout file.
     */
    private void setupView(String title, String content, String okLabel, String cancelLabel) {
        if(title == null){
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(title);
            tvDialogTitle.setVisibility(View.VISIBLE);
        }

        if(content == null){
            tvDialogContent.setVisibility(View.GONE);
        } else {
            tvDialogContent.setText(content);
            tvDialogContent.setVisibility(View.VISIBLE);
        }

        if(okLabel == null){
            btnDialogOk.setVisibility(View.GONE);
        } else {
            btnDialogOk.setText(okLabel);
            btnDialogOk.setVisibility(View.VISIBLE);
        }

        if(cancelLabel == null){
            btnDialogCancel.setVisibility(View.GONE);
        } else {
            btnDialogCancel.setText(cancelLabel);
            btnDialogCancel.setVisibility(View.VISIBLE);
        }
    }

}
