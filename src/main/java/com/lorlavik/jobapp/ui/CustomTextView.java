/*
 * Text view that, during inflation, reads the fontIndex attribute, parses it as an integer and
 * sets FontLoader's typeface for it, without the logging done by the button and edit text
 * variants.
 */
package com.lorlavik.jobapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.StyleableResources;
import com.lorlavik.jobapp.utils.FontLoader;
import com.lorlavik.jobapp.utils.StringUtils;

/***
 * Custom TextView whose typeface is chosen by the font index attribute.
 */
public class CustomTextView extends AppCompatTextView {

	public CustomTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		loadFont(ctx, attrs, 0);
	}

	private void loadFont(Context context, AttributeSet attrs, int defStyle) {
		try {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableResources.font);
			String fontIndex = arr.getString(R.styleable.CustomFont_fontIndex);
			// An empty value becomes index 0; a non-numeric one throws inside the try, so the
			// default typeface stays.
			setTypeface(FontLoader.getTypeface(context, Integer.parseInt(StringUtils.isEmpty(fontIndex) ? "0" : fontIndex)));
			arr.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
