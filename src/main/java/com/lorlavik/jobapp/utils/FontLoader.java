/*
 * Returns the system default typeface in the style picked by fontIndex; every index other than 1,
 * 2 or 3, negatives included, gives the normal style.
 */
package com.lorlavik.jobapp.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface for the custom views' font index. The app ships no font files, so the index picks a
 * style of the system font: 0 normal, 1 bold, 2 italic, 3 bold italic.
 */
public class FontLoader {

    public static Typeface getTypeface(Context context, int fontIndex) {
        switch (fontIndex) {
            case 1:
                return Typeface.defaultFromStyle(Typeface.BOLD);
            case 2:
                return Typeface.defaultFromStyle(Typeface.ITALIC);
            case 3:
                return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
            default:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }
}
