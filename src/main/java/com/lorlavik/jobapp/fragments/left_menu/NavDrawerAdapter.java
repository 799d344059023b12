/*
 * Displays the drawer rows as a RecyclerView list of NavMenuItem objects, each inflated from
 * nav_drawer_row with a title, an icon and an optional notification badge. Callers change rows in
 * place through setItemVisible and selectItem, which change the shared items and then rebind the
 * whole list.
 */
package com.lorlavik.jobapp.fragments.left_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.NavMenuItem;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavViewHolder> {

    /**
     * Keeps the caller's list object itself rather than building a new one, so changes made
     * through setItemVisible or selectItem also show in the list that was passed in.
     */
    List<NavMenuItem> items = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Badge count; the badge appears only when it is above 0.
     */
    private int notificationCount = 0;

    public NavDrawerAdapter(Context context, List<NavMenuItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }



    public String getTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public void onBindViewHolder(NavViewHolder viewHolder, int position) {
        NavMenuItem current = items.get(position);
        viewHolder.titleView.setText(current.getTitle());
        viewHolder.iconView.setImageResource(current.getIcon());
        current.isSelected();

        // Both branches set the badge state because recycled holders may still show an earlier
        // row's badge; the badge also needs the row title to be Notifications, ignoring case.
        if (notificationCount > 0 && current.getTitle().equalsIgnoreCase("Notifications")) {
            viewHolder.notificationBadge.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(notificationCount + "");
        } else {
            viewHolder.notificationBadge.setVisibility(View.GONE);
        }
        // Hidden rows stay in the list but get 0x0 layout params, so they take no space; visible
        // rows get full width and content height back.
        if (!current.isVisible()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    0, 0);
            viewHolder.rootView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.rootView.setLayoutParams(params);
        }
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        return new NavViewHolder(view);
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from the list.
     */
    public void setItemVisible(int position, boolean visible) {
        NavMenuItem navItem = items.get(position);
        navItem.setVisible(visible);
        notifyDataSetChanged();

    }

    /**
     * Clears every flag first, so at most one row is selected after the call.
     */
    public void selectItem(int position) {
        for (NavMenuItem item : items) {
            item.setSelected(false);
        }
        NavMenuItem current = items.get(position);
        current.setSelected(true);
        notifyDataSetChanged();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView countView;
        AppCompatImageView iconView;
        LinearLayout notificationBadge;
        RelativeLayout rootView;

        public NavViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtMenuTitle);
            countView = itemView.findViewById(R.id.txtNotificationCount);
            iconView = itemView.findViewById(R.id.imgMenuIcon);
            notificationBadge = itemView.findViewById(R.id.lnr_notification_count);
            rootView = itemView.findViewById(R.id.rl_root_view);
        }
    }

}
