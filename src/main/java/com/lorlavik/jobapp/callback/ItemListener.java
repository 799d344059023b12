/*
 * Two callbacks: one gets a selected details id, the other a viewed position.
 */
package com.lorlavik.jobapp.callback;

public interface ItemListener {
    void onItemSelected(int detailsId);
    void onItemViewed(int position);
}
