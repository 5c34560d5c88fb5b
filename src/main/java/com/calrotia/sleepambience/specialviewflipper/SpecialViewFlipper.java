package com.calrotia.sleepambience.specialviewflipper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import java.util.Random;

/**
 * ViewFlipper whose flips come at random intervals, so the cells of the track grid don't change in
 * step.
 */
public class SpecialViewFlipper extends ViewFlipper {

    private final Random random = new Random();
    private int minInterval, maxInterval;

    public SpecialViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts cycling: the first flip comes after minDelay to maxDelay ms, each later one
     * minInterval to maxInterval ms after the last.
     */
    public void setFlipIntervals(int minInterval, int maxInterval, int minDelay, int maxDelay) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        setFlipInterval(minDelay + random.nextInt(maxDelay - minDelay + 1));
        startFlipping();
    }

    // ViewFlipper schedules the next flip with the interval set here
    @Override
    public void showNext() {
        setFlipInterval(minInterval + random.nextInt(maxInterval - minInterval + 1));
        super.showNext();
    }

    public void stopCycling() {
        setAutoStart(false);
        stopFlipping();
    }
}
