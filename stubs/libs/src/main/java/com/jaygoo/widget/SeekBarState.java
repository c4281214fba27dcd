/*
 * Stand-in for SeekBarState of RangeSeekBar (com.jaygoo.widget), written from the app's calls: the current
 * value of one thumb.
 */
package com.jaygoo.widget;

public class SeekBarState {
    public float value;
}
