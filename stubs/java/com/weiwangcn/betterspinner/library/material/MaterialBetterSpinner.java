package com.weiwangcn.betterspinner.library.material;

// Stand-in for the BetterSpinner library's MaterialBetterSpinner: an AutoCompleteTextView used as a dropdown.
// It can't be typed in, a touch shows the adapter's whole list, and the chosen item fills the field.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MaterialBetterSpinner extends AppCompatAutoCompleteTextView {

    public MaterialBetterSpinner(Context context) {
        this(context, null);
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setCursorVisible(false);
    }

    // Text never filters the list, so the dropdown always holds every item.
    @Override
    public boolean enoughToFilter() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            requestFocus();
            showDropDown();
        }
        return super.onTouchEvent(event);
    }
}
