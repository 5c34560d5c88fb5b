/*
 * Maps sleep-timer minutes to and from a 120-step dial, one minute per step, so the twelve labels
 * sit ten steps apart.
 */
package com.calrotia.sleepambience.sleeptimepicker;

import android.content.Context;
import android.util.AttributeSet;

import com.calrotia.sleepambience.timepicker.RadialDial;

/**
 * Dial of sleep timer minutes: one turn runs from 1 to 120.
 */
public class SleepRadialPickerLayout extends RadialDial {

    private static final String[] LABELS = {"120", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110"};
    private int minutes;

    public SleepRadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
        // 120 minutes has no step of its own: 120 % 120 puts the hand at position 0, under the
        // "120" label, and picking position 0 reads back as 120.
        setDial(LABELS, 120, minutes % 120);
    }

    public int getMinutes() {
        return minutes;
    }

    @Override
    protected void onPositionPicked(int position, boolean released) {
        minutes = position == 0 ? 120 : position;
    }
}
