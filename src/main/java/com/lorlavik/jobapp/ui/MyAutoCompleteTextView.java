/*
 * Auto-complete field that stores the compound drawables set on it and, on each touch-down, tests
 * the touch point against their bounds to tell an optional DrawableClickListener which one was
 * tapped. setCompoundDrawables feeds the fields that onTouchEvent reads. Top and bottom hits are
 * reported and the touch still reaches the normal text handling; a left or right hit with a
 * listener set cancels the event and skips it.
 */
package com.lorlavik.jobapp.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * AutoCompleteTextView that reports taps on its compound drawables.
 */
public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable topDrawable;
	private Drawable bottomDrawable;
	private DrawableClickListener drawableClickListener;
	int touchX;   //touch x coordinate  
	int touchY;   //touch y coordinate    


	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void finalize() throws Throwable {
		leftDrawable = null;
		rightDrawable = null;
		topDrawable = null;
		bottomDrawable = null;
		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();

			// Bounds are compared with the view-local touch point as it stands, with no offset for
			// where the drawable sits in the view.
			if (bottomDrawable != null && bottomDrawable.getBounds().contains(touchX, touchY)) // ontouch bottom drawable
			{
				if (drawableClickListener != null) {
					drawableClickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
				}
				return super.onTouchEvent(event);
			}
			if (topDrawable != null && topDrawable.getBounds().contains(touchX, touchY)) // ontouch top drawable
			{
				if (drawableClickListener != null) {
					drawableClickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
				}
				return super.onTouchEvent(event);
			}
			if (leftDrawable != null) {  //ontouch left
				Rect bounds = leftDrawable.getBounds();
				int x, y;
				// 13 dp in pixels, rounded: at density 2.0 this is (int)(26.5) = 26.
				int extraTapArea = (int) (13 * getResources().getDisplayMetrics().density + 0.5);
				x = touchX;
				y = touchY;
				if (!bounds.contains(touchX, touchY)) {
					// widen the tap area around the drawable
					x = touchX - extraTapArea;
					y = touchY - extraTapArea;

					if (x <= 0) {
						x = touchX;
					}

					if (y <= 0) {
						y = touchY;
					}

					// Both coordinates end up as the smaller one; touch (30, 40) with 26 px extra
					// gives (4, 14), then (4, 4), which lies inside bounds (0, 0, 24, 24).
					if (x < y) {
						y = x;
					}
				}

				if (bounds.contains(x, y) && drawableClickListener != null) {
					drawableClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
			}
			if (rightDrawable != null) //right drawable
			{
				Rect bounds = rightDrawable.getBounds();
				int x, y;
				int extraTapArea = 13;
				x = touchX + extraTapArea;
				y = touchY - extraTapArea;
				// Measured from the view's right edge, with 13 raw pixels rather than dp: width
				// 500 and touch (480, 20) give x = 500 - 493 = 7 and y = 7, inside bounds (0, 0,
				// 24, 24).
				x = getWidth() - x;
				if (x <= 0) {
					x += extraTapArea;
				}
				if (y <= 0) {
					y = touchY;
				}
				if (bounds.contains(x, y) && drawableClickListener != null) {
					drawableClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}

				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null argument keeps the previously stored drawable, so hit testing still uses it.
		if (left != null) {
			leftDrawable = left;
		}
		if (right != null) {
			rightDrawable = right;
		}
		if (top != null) {
			topDrawable = top;
		}
		if (bottom != null) {
			bottomDrawable = bottom;
		}


		super.setCompoundDrawables(left, top, right, bottom);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.drawableClickListener = listener;
	}


}
