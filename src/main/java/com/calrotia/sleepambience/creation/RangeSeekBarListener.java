/*
 * Callback that receives a RangeSeekBar with a minimum and a maximum int.
 */
package com.calrotia.sleepambience.creation;

public interface RangeSeekBarListener {
	void onRangeChanged(RangeSeekBar rsb, int minVal, int maxVal);
}
