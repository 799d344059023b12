/*
 * Mutable state for one navigation menu entry: an icon resource id, a title and flags for
 * visibility and selection, all assigned through setters because there is no constructor.
 */
package com.lorlavik.jobapp.model;

public class NavMenuItem {

    /**
     * Stays 0 until setIcon is called.
     */
    private int icon;
    private String title;
    private boolean isVisible;
    private boolean isSelected;
    private boolean showNotify;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
