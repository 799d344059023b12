/*
 * Rebuilds its children from an adapter and keeps the tapped positions in an insertion-ordered
 * set. Each tag's click listener leads to onTagClick, which toggles the selection, applies
 * maxSelectCount and reports each change to the adapter. setAdapter removes every old view and
 * then adds the new views in order, so a child's index always equals its adapter position, and
 * getChildAt(position) depends on that.
 */
package com.lorlavik.jobapp.utils.TagView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter. A tap selects or unselects a tag; at most
 * maxSelectCount tags stay selected (-1 = no limit). With a limit of 1, a tap on another tag
 * moves the selection to it.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // Old positions would point at the new views, so the selection is cleared along with them.
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    private void onTagClick(int position) {
        if (selected.contains(position)) {
            unselect(position);
            return;
        }
        // With a limit of 1 the single selected tag is unselected first, then the new one is
        // selected. Any other positive limit ignores taps once it is full; for example, with a
        // limit of 2 and two tags selected, a third tap does nothing. A limit of 0 fails the > 0
        // test and acts like no limit.
        if (maxSelectCount == 1 && selected.size() == 1) {
            unselect(selected.iterator().next());
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            return;
        }
        selected.add(position);
        getChildAt(position).setSelected(true);
        adapter.onSelected(position, getChildAt(position));
    }

    private void unselect(int position) {
        selected.remove(position);
        View view = getChildAt(position);
        view.setSelected(false);
        adapter.onUnselected(position, view);
    }
}
