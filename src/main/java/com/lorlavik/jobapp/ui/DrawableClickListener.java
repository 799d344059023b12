package com.lorlavik.jobapp.ui;

/**
 * Callback for taps on a compound drawable.
 */
public interface DrawableClickListener {

	public enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

	/**
	 * Called on ACTION_DOWN with the side whose drawable was touched.
	 */
	public void onClick(DrawablePosition target);
}
