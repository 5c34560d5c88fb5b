/*
 * Callback taking a SpecialScrollView with its new and previous scroll offsets.
 */
package com.calrotia.sleepambience.market;

public interface ScrollListener {
    void onScrollChanged(SpecialScrollView scrollView, int x, int y, int oldX, int oldY);
}
