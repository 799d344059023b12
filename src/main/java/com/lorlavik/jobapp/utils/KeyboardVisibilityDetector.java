/*
 * Registers a global layout listener on the activity's content view. After every layout pass it
 * recomputes keyboard visibility and calls the KeyboardListener only when the result flips. The
 * listener is never removed, so it lives as long as the view tree.
 */
package com.lorlavik.jobapp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching the visible height of the
 * activity's content: a keyboard covers more than 15% of the root view.
 */
public class KeyboardVisibilityDetector {

    public static void setListener(Activity activity, final KeyboardListener listener) {
        final View rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard closed reports nothing.
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = rootView.getRootView().getHeight();
                // With a root height of 2000 px and a visible frame ending at 1200, the hidden 800
                // px exceed 300 (15%), so the keyboard counts as shown.
                boolean visible = screenHeight - visibleFrame.bottom > screenHeight * 0.15;
                // Only changes are reported.
                if (visible != wasVisible) {
                    wasVisible = visible;
                    listener.onVisibilityChanged(visible);
                }
            }
        });
    }

    public interface KeyboardListener {
        void onVisibilityChanged(boolean visible);
    }
}
