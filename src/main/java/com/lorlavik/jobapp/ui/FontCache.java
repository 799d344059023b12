/*
 * Process-wide cache that creates each asset font once: getInstance builds the single instance
 * with the first Context passed, and getTypeface loads a font by asset path on first request and
 * returns the stored Typeface afterwards.
 */
package com.lorlavik.jobapp.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/***
 * Loads and cache Fonts.
 */
public class FontCache {

	private Map<String, Typeface> typefaceCache;
	private static FontCache sinstance;

	private Context context;


	private FontCache(Context context) {
		typefaceCache = new HashMap<>();
		this.context = context;
	}

	/**
	 * Later calls ignore their Context argument.
	 */
	public static synchronized FontCache getInstance(Context context) {
		if (sinstance == null) {
			sinstance = new FontCache(context);
		}
		return sinstance;
	}

	public Typeface getTypeface(String name) {
		if (!typefaceCache.containsKey(name)) {
			Typeface t = Typeface.createFromAsset(context.getAssets(), name);
			typefaceCache.put(name, t);
			Log.e("Font", "Type Loading");
		}
		return typefaceCache.get(name);
	}


}
