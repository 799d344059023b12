/*
 * A list entry holding a title, an optional description and a selection flag that starts false.
 */
package com.lorlavik.jobapp.model;

public class SelectableItem {
    public String title;
    public String desc;
    public boolean isSelected = false;

    public SelectableItem(String title) {
        this.title = title;
    }

    /**
     * Lowercases the title, so "Full Time" prints as "full time". A null title throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        return title.toLowerCase();
    }
}
