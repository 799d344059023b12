/*
 * Stores a selectable title with a selected flag, a total selected and a limit, all set once by
 * the constructor and read through getters; nothing here compares the total with the limit.
 */
package com.lorlavik.jobapp.model;

public class SelectableItem2 {

    private boolean isSelect;
    private int TotalSelected;
    private String Title;
    private int Limit;

    /**
     * The two int parameters sit side by side, so swapping totalSelected and limit at a call site
     * still compiles.
     */
    public SelectableItem2(String title, boolean isSelect, int totalSelected,int limit) {
        Title = title;
        this.isSelect = isSelect;
        this.TotalSelected = totalSelected;
        this.Limit = limit;
    }

    public int getLimit() {
        return Limit;
    }

    public String getTitle() {
        return Title;
    }

    public int getTotalSelected() {
        return TotalSelected;
    }

    public boolean isSelect() {
        return isSelect;
    }

}
