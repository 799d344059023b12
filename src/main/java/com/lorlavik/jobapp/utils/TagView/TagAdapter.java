/*
 * Wraps an item array as a fixed-size list and builds one tag view per position for TagFlowLayout.
 * TagFlowLayout calls onSelected and onUnselected with that position and view whenever a tap
 * changes the selection; by default both do nothing.
 */
package com.lorlavik.jobapp.utils.TagView;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout and hears which tags get selected and unselected.
 */
public abstract class TagAdapter<T> {

    private List<T> data;

    public TagAdapter(T[] data) {
        this.data = Arrays.asList(data);
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void onUnselected(int position, View view) {
    }
}
