package com.calrotia.sleepambience.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Clock face for the wake alarm: the user picks the hour, then the minute.
 */
public class RadialPickerLayout extends RadialDial {

    private static final String[] HOURS = {"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    private static final String[] MINUTES = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
    private int hourOfDay, minute;
    private boolean showingHours;

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        showHours(true);
    }

    /** Shows the hours, or the minutes when false. */
    public void showHours(boolean hours) {
        showingHours = hours;
        if (hours) setDial(HOURS, 12, hourOfDay % 12);
        else setDial(MINUTES, 60, minute);
    }

    public boolean isPm() {
        return hourOfDay >= 12;
    }

    /** Moves the hour to the same time in the morning or the afternoon. */
    public void setPm(boolean pm) {
        hourOfDay = hourOfDay % 12 + (pm ? 12 : 0);
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    protected void onPositionPicked(int position, boolean released) {
        if (showingHours) {
            hourOfDay = position + (isPm() ? 12 : 0);
            // Letting go of the hour moves on to the minutes
            if (released) showHours(false);
        } else minute = position;
    }
}
