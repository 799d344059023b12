/*
 * Lists notifications with a title, message, time label and optional image, and reports taps to an
 * OnNotificationClickListener supplied by the host. onBindViewHolder fills each row from
 * notifications.get(position). A click passes only the holder's current adapter position, so the
 * host looks the item up itself. setNotifications swaps the list and redraws all rows.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.NotificationListResponse;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private ArrayList<NotificationListResponse.NotificationItem> notifications;
    private OnNotificationClickListener listener;


    public NotificationAdapter(Context context, ArrayList<NotificationListResponse.NotificationItem> notifications,OnNotificationClickListener listener) {
        this.notifications = notifications;
        this.listener=listener;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.title.setText(notifications.get(position).getTitle());
        holder.description.setText(notifications.get(position).getMessage());
        // The normalized timestamp is parsed as "yyyy-MM-dd HH:mm:ss". A date part equal to today
        // shows only hh:mm a. Other days show day, short month, year and time.
        String dateTime = DateUtils.normalizeDate(notifications.get(position).getTimestamp());
        if (DateUtils.getCurrentDate().equalsIgnoreCase(DateUtils.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
            holder.dateTime.setText(DateUtils.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        } else {
            holder.dateTime.setText(DateUtils.formatDate(dateTime, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm:a"));
        }
        holder.layoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // follows moved rows. During a pending layout change it can be
                // RecyclerView.NO_POSITION, which the listener gets as is. "Click" is passed as
                // from.
                listener.onNotificationClick(holder.getAdapterPosition(),"Click");
            }
        });

        // Unlike the chat list, the image is not resized here. The profile icon serves as both the
        // placeholder and the fallback.
        if (!StringUtils.isEmpty(notifications.get(position).getImage())) {
            RequestCreator cr = Picasso.get().load(notifications.get(position).getImage());
            cr.placeholder(R.drawable.icons_profile);
            cr.into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.icons_profile);
        }


    }
    /**
     * Implemented by the host. pos indexes the adapter's current list.
     */
    public interface OnNotificationClickListener{

        void onNotificationClick(int pos,String from);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView title;
        TextView dateTime;
        LinearLayout layoutHolder;
        ImageView profileImage;

        public NotificationViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txt_title);
            dateTime = v.findViewById(R.id.txt_date_time);
            description = v.findViewById(R.id.txt_description);
            layoutHolder = v.findViewById(R.id.LinearLayoutHolder);
            profileImage = v.findViewById(R.id.img_profile);

        }
    }

    public void setNotifications(ArrayList<NotificationListResponse.NotificationItem> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }
}
