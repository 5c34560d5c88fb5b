package com.calrotia.sleepambience.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Cross-fade animations for the image flippers: the next image fades in while the last fades out.
 */
public class AnimationFactory {

    public static Animation createInAnimation(long duration, long offset) {
        return fade(0f, 1f, duration, offset);
    }

    public static Animation createOutAnimation(long duration, long offset) {
        return fade(1f, 0f, duration, offset);
    }

    private static Animation fade(float from, float to, long duration, long offset) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setStartOffset(offset);
        return animation;
    }
}
