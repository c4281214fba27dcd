/*
 * An ImageView whose height can follow its width: once a positive ratio is set, measuring takes
 * the width from the parent's spec and sets the height to width times ratio, while a zero or
 * negative ratio falls back to normal ImageView measuring.
 */
package com.renvalin.fateyandroid.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView
{
    private double mHeightRatio;

    public DynamicHeightImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DynamicHeightImageView(Context context)
    {
        super(context);
    }

    public void setHeightRatio(double ratio)
    {
        if (ratio != mHeightRatio)
        {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    public double getHeightRatio()
    {
        return mHeightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mHeightRatio > 0)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 400 and ratio 1.5 give height 600; the cast drops any fraction.
            int height = (int) (width * mHeightRatio);
            setMeasuredDimension(width, height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
