package com.lorlavik.jobapp;

/**
 * Styleable arrays read by the custom views in ui/.
 */
public class StyleableResources {

    /** The custom views' font attribute (app:fontIndex, a typeface index such as "2"); index 0. */
    public static final int[] font = R.styleable.CustomFont;
}
