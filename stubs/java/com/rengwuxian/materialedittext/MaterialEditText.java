package com.rengwuxian.materialedittext;

// Stand-in for the MaterialEditText library view: a plain AppCompat EditText.

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    /**
     * The floating label and other library attributes are ignored in this stub, unlike the library
     * view.
     */
    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
