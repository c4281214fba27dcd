/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget), written from the app's calls: a bar over a range
 * [min, max] with a left and a right thumb. It keeps both values (left <= right, within the range), draws
 * the bar, the selected part and the thumbs with their values in the set decimal format, moves the nearer
 * thumb when dragged, and reports every change to its listener.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private final SeekBarState left = new SeekBarState();
    private final SeekBarState right = new SeekBarState();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private DecimalFormat thumbTextFormat = new DecimalFormat("0");
    private DecimalFormat indicatorTextFormat = new DecimalFormat("0");
    private OnRangeChangedListener listener;
    private SeekBarState dragged;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        right.value = max;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setThumbTextDecimalFormat(String pattern) {
        thumbTextFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorTextFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min: " + min + ", " + max);
        }
        this.min = min;
        this.max = max;
        setValue(left.value, right.value);
    }

    public void setValue(float leftValue, float rightValue) {
        left.value = clamp(Math.min(leftValue, rightValue));
        right.value = clamp(Math.max(leftValue, rightValue));
        invalidate();
        notifyChanged(false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * This hands out the live thumb objects, so writing their value moves a thumb with no clamp,
     * redraw or listener call; the library builds new SeekBarState objects on each call instead.
     */
    public SeekBarState[] getRangeSeekBarState() {
        return new SeekBarState[]{left, right};
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float xOf(float value) {
        float r = thumbRadius();
        return r + (value - min) / (max - min) * (getWidth() - 2 * r);
    }

    private float valueAt(float x) {
        float r = thumbRadius();
        float usable = Math.max(1f, getWidth() - 2 * r);
        return clamp(min + (x - r) / usable * (max - min));
    }

    private void notifyChanged(boolean fromUser) {
        if (listener != null) {
            listener.onRangeChanged(this, left.value, right.value, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(value - left.value) <= Math.abs(value - right.value) ? left : right;
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragged == left);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.value = dragged == left ? Math.min(value, right.value) : Math.max(value, left.value);
                    invalidate();
                    notifyChanged(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null && listener != null) {
                    listener.onStopTrackingTouch(this, dragged == left);
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float r = thumbRadius();
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawLine(xOf(left.value), y, xOf(right.value), y, paint);
        for (SeekBarState s : new SeekBarState[]{left, right}) {
            float x = xOf(s.value);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, r, paint);
            paint.setColor(Color.DKGRAY);
            DecimalFormat format = s == dragged ? indicatorTextFormat : thumbTextFormat;
            String text = format.format(s.value);
            canvas.drawText(text, x - paint.measureText(text) / 2, y - r - paint.descent(), paint);
        }
    }
}
