/*
 * Button that sets its typeface while being inflated: the constructor reads the fontIndex
 * attribute through StyleableResources.font, parses it as an integer and applies the typeface
 * FontLoader returns for that index.
 */
package com.lorlavik.jobapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.StyleableResources;
import com.lorlavik.jobapp.utils.FontLoader;
import com.lorlavik.jobapp.utils.StringUtils;

public class CustomBtn extends AppCompatButton {

	public CustomBtn(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		loadFont(ctx, attrs, 0);
	}

	private void loadFont(Context context, AttributeSet attrs, int defStyle) {
		try {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableResources.font);
			String fontIndex = arr.getString(R.styleable.CustomFont_fontIndex);
			Log.e("Typeface", "" + fontIndex);
			// When StringUtils.isEmpty reports the attribute empty, index 0 is used; text that
			// parseInt rejects throws, and the catch leaves the default typeface in place.
			setTypeface(FontLoader.getTypeface(context, Integer.parseInt(StringUtils.isEmpty(fontIndex) ? "0" : fontIndex)));
			arr.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
