/*
 * Inflation from a layout reads fontIndex from the styled attributes, logs it, converts it to an
 * int and applies FontLoader's typeface for that index; nothing in this class changes the font
 * afterwards.
 */
package com.lorlavik.jobapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.StyleableResources;
import com.lorlavik.jobapp.utils.FontLoader;
import com.lorlavik.jobapp.utils.StringUtils;

/***
 * Custom Edittext whose typeface is chosen by the font index attribute.
 */
public class CustomEditText extends AppCompatEditText {


	public CustomEditText(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		loadFont(ctx, attrs, 0);
	}

	private void loadFont(Context context, AttributeSet attrs, int defStyle) {
		try {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableResources.font);
			String fontIndex = arr.getString(R.styleable.CustomFont_fontIndex);
			// Logs the raw attribute text at error level; a missing attribute shows up as "null"
			// because of the string concatenation.
			Log.e("Typeface", "" + fontIndex);
			// An empty value falls back to "0"; a non-numeric value makes parseInt throw, the
			// catch prints the trace and the view keeps its default typeface.
			setTypeface(FontLoader.getTypeface(context, Integer.parseInt(StringUtils.isEmpty(fontIndex) ? "0" : fontIndex)));
			arr.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
