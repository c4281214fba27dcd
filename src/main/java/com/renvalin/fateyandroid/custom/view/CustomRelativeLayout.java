/*
 * A compound status tab that inflates its own layout into itself and keeps references to the
 * status image, status text, number text and choose image. When built from XML, it reads a status
 * text and an indicator color from the OptionsReview attributes. Its setters return the view
 * itself, so calls can be chained.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;

public class CustomRelativeLayout extends RelativeLayout{
    private TextView tvStatus;
    private TextView numberStatus;
    private ImageView imgStatus;
    private ImageView imgChoose;
    /**
     * Set only by the XML constructor, so it stays null when the view is created in code.
     */
    private View mValue;

    public CustomRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, where 0 is the status text and 1 is the color. The color
        // falls back to the color_tab_review_text_status resource when it is not set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionsReview, 0, 0);
        String textStatus = a.getString(0);
        int colorStatus = a.getColor(1, context.getResources().getColor(R.color.color_tab_review_text_status));
        // Recycling must come after both reads, because the TypedArray cannot be used once it is
        // released.
        a.recycle();

        // init has to run before tvStatus is used, because the fields are null until the layout is
        // inflated and searched.
        init();
        tvStatus.setText(textStatus);
        // This takes the second direct child after inflation, so it depends on the order of views
        // in the inflated layout.
        mValue = getChildAt(1);
        mValue.setBackgroundColor(colorStatus);
    }

    private void init(){
        inflate(getContext(), R.layout.tab_review_video_call, this);
        imgStatus = (ImageView)findViewById(R.id.imgStatus);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        numberStatus = (TextView)findViewById(R.id.tvNumberStatus);
        imgChoose = (ImageView)findViewById(R.id.imgChoose);
    }

    public CustomRelativeLayout setTextStatus(String textStatus){
        tvStatus.setText(textStatus);
        return this;
    }

    public CustomRelativeLayout hideImageStatus(){
        imgStatus.setVisibility(View.GONE);
        return this;
    }

    public CustomRelativeLayout setImageStatus(Drawable image){
        imgStatus.setImageDrawable(image);
        return this;
    }


}
