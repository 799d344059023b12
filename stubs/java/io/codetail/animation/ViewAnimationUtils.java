package io.codetail.animation;

import android.view.View;

/**
 * Stand-in for io.codetail.animation.ViewAnimationUtils of the CircularReveal library (no registry
 * serves it): builds a circular reveal of a view as a SupportAnimator, on the framework's reveal.
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * This omits the library's reveal-layout parent check.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
