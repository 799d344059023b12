package com.rengwuxian.materialedittext;

// Stand-in for the MaterialEditText library's MaterialMultiAutoCompleteTextView: a plain AppCompat MultiAutoCompleteTextView.

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class MaterialMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    public MaterialMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * The library's floating label and other own attributes have no effect in this stub, unlike
     * the library view.
     */
    public MaterialMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
