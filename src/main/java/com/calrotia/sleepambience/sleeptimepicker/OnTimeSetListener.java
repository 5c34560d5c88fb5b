package com.calrotia.sleepambience.sleeptimepicker;

/**
 * Told of the sleep timer length chosen in a SleepTimePickerDialog.
 */
public interface OnTimeSetListener {
    void onTimeSet(SleepRadialPickerLayout view, int minutes);
}
