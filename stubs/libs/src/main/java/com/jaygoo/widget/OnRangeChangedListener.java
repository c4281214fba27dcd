/*
 * Stand-in for OnRangeChangedListener of RangeSeekBar (com.jaygoo.widget), written from the app's calls:
 * hears the range change and the start and end of a drag of either thumb.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
