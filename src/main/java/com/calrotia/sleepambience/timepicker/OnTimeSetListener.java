package com.calrotia.sleepambience.timepicker;

/**
 * Told of the wake alarm time and volume chosen in a TimePickerDialogFragment.
 */
public interface OnTimeSetListener {
    void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int volume);
}
