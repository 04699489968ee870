package com.alvevel.newcall.other;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the call screens' control bars.
 */
public class AnimationUtils {

    private static final long SLIDE_DURATION = 300;

    private AnimationUtils() {
    }

    /**
     * Slides a bar out of the screen (show false) or back into place (show true). direction 1
     * moves it down (a bar at the bottom), -1 up (a bar at the top), by distance pixels.
     */
    public static Animation animationSlide(int direction, int distance, boolean show) {
        float outside = direction * (float) distance;
        Animation animation = show
                ? new TranslateAnimation(0, 0, outside, 0)
                : new TranslateAnimation(0, 0, 0, outside);
        animation.setDuration(SLIDE_DURATION);
        return animation;
    }
}
