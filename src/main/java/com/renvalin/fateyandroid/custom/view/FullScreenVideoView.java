/*
 * Extends VideoView and, while it is being built, reads the full physical display size into width
 * and height, picking the way to read it by SDK level. The constructor's context must be an
 * Activity; any other context fails the cast in setScreenSize with ClassCastException. The stored
 * size is always made portrait-oriented, so width is never larger than height.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.VideoView;

import java.lang.reflect.Method;

public class FullScreenVideoView extends VideoView {
    private int width;
    private int height;
    private Context context;

    public FullScreenVideoView(Context context) {
        super(context);
        init(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setScreenSize();
    }

    private void setScreenSize() {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics reports the whole display, including areas taken by system bars.
            display.getRealMetrics(metrics);

            width = metrics.widthPixels;
            height = metrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // On SDK 14 to 16, the hidden raw-size methods are reached by reflection. Any
                // failure falls back to getWidth and getHeight, which can leave out system
                // decorations.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);

            } catch (Exception e) {
                width = display.getWidth();
                height = display.getHeight();
            }
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // Swaps the values so width is the shorter side; for example, 1920×1080 read in landscape
        // is stored as width 1080 and height 1920.
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
