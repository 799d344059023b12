/*
 * Pinches go to a ScaleGestureDetector that scales one Matrix, and single-finger moves translate
 * that same Matrix. The scale field tracks the total zoom so that both paths and applyMatrix agree
 * on whether the view is zoomed. The scale type switches to MATRIX on the first zoom and back to
 * FIT_CENTER when the zoom returns to 1.
 */
package com.lorlavik.jobapp.image_slide.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that the user can pinch to zoom (1x to 4x) and drag while zoomed. At 1x the image
 * is shown centred inside the view, and a drag is left to the parent pager.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running product to the range 1 to 4 and applies only the part still
                // allowed. At scale 3, a gesture factor of 1.5 gives min(4, 4.5) / 3 = 4/3, so
                // scale ends at exactly 4.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                if (getScaleType() != ScaleType.MATRIX) {
                    // Starts from the matrix FIT_CENTER produced, so changing the scale type does
                    // not make the image jump.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Any non-move event resets the last point, so the next move measures from there and a new
        // touch does not cause a jump.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (scale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            applyMatrix();
        }
        // While zoomed, the parent may not take over the gesture; at 1x it can intercept swipes
        // again.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private void applyMatrix() {
        // Returning to 1x also drops any panning, so the image goes back to a centred fit.
        if (scale <= 1f) {
            scale = 1f;
            matrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        setImageMatrix(matrix);
    }
}
