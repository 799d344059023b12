package com.rengwuxian.materialedittext;

// Stand-in for the MaterialEditText library's MaterialAutoCompleteTextView: a plain AppCompat AutoCompleteTextView.

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MaterialAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public MaterialAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * The library's floating label and other own attributes have no effect in this stub, unlike
     * the library view.
     */
    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
