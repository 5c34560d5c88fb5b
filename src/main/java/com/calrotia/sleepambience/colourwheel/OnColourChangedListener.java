package com.calrotia.sleepambience.colourwheel;

import android.view.View;

/**
 * Told of each colour the user picks on a ColourWheel, while dragging.
 */
public interface OnColourChangedListener {
    void onColourChanged(View view, int colour);
}
