/*
 * Binds a list of ChatUser rows to chat-list items. Each row shows the partner name, a preview of
 * the last message, a last-seen time, a profile picture and an unread badge, and a tap opens
 * ChatListingActivity for that chat room. onCreateViewHolder inflates message_list_item and
 * ChatViewHolder caches its views. onBindViewHolder then fills them from chats.get(position).
 * setChats swaps the list and redraws every row.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.database.ChatUser;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    Context context;
    List<ChatUser> chats;


    /**
     * Stores the caller's list itself rather than a copy, so the caller and this adapter read the
     * same rows.
     */
    public ChatListAdapter(Context context, List<ChatUser> chats) {
        this.context = context;
        this.chats = chats;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {
        // Appending an empty string turns a null user name into the text "null" instead of
        // throwing.
        holder.name.setText(chats.get(position).getUserName() + "");
        // The preview is chosen in order: an image file comes first, then a getFileType result of
        // 0 or 1 shows "File Here", and anything else shows the message text as sent.
        if (FileTypeUtils.isImageFile(chats.get(position).getLastMessage())) {
            holder.lastMessage.setText("Image Here");
        } else {
            if (FileTypeUtils.getFileType(chats.get(position).getLastMessage()) == 1 || FileTypeUtils.getFileType(chats.get(position).getLastMessage()) == 0) {
                holder.lastMessage.setText("File Here");
            } else {
                holder.lastMessage.setText(chats.get(position).getLastMessage() + "");
            }


        }
        // The normalized value must match "yyyy-MM-dd HH:mm:ss". Only its date part is compared
        // with getCurrentDate, case-insensitively.
        String datetime = DateUtils.normalizeDate(chats.get(position).getLastSeen());
        // Today's messages show only the time, older ones the date
        if (DateUtils.getCurrentDate().equalsIgnoreCase(DateUtils.formatDate(datetime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"))) {
            // Same-day values show in the pattern hh:mm a, so a time of 14:05:00 becomes 02:05
            // with the PM marker; any other day shows as dd-MM-yyyy.
            holder.dateTime.setText(DateUtils.formatDate(datetime, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        } else {
            holder.dateTime.setText(DateUtils.formatDate(datetime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy"));
        }
        // With an image URL, Picasso loads a 175 by 175 copy behind the profile icon. Without one,
        // the icon is set directly, which also clears a picture left over from a recycled row.
        if (!StringUtils.isEmpty(chats.get(position).getUserImg())) {
            RequestCreator cr = Picasso.get().load(chats.get(position).getUserImg());
            cr.resize(175,175);
            cr.placeholder(R.drawable.icons_profile);
            cr.into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.icons_profile);
        }
        // A null or zero count hides both the badge layout and its number and uses the secondary
        // colour for the time. Any other count, such as 3, shows a badge reading 3 and uses the
        // primary colour.
        if (chats.get(position).getUnReadCount() == null || chats.get(position).getUnReadCount() == 0) {
            holder.notificationLayout.setVisibility(View.GONE);
            holder.notificationCount.setVisibility(View.GONE);
            holder.dateTime.setTextColor(ContextCompat.getColor(context, R.color.chat_text_secondary));
        } else {
            holder.notificationLayout.setVisibility(View.VISIBLE);
            holder.notificationCount.setVisibility(View.VISIBLE);
            holder.notificationCount.setText(chats.get(position).getUnReadCount() + "");
            holder.dateTime.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                    // Works on the position captured when the row was bound. The count is cleared
                    // on the model only, so the badge stays until the row is bound again.
                    chats.get(position).setUnReadCount(0);
                    Intent intentCurrentChat = new Intent(context, ChatListingActivity.class);

                    intentCurrentChat.putExtra("CHAT_ID", chats.get(position).getChatRoomId() + "");
                    // User type 1 sends getEmpId as USER_ID and every other type sends getUserId.
                    // Both ids and CHAT_ID travel as strings.
                    if (JobApp.getInstance().getPreferences().getUserType() == 1) {
                        intentCurrentChat.putExtra("USER_ID", chats.get(position).getEmpId() + "");
                    } else {
                        intentCurrentChat.putExtra("USER_ID", chats.get(position).getUserId() + "");
                    }
                    context.startActivity(intentCurrentChat);
            }

        });

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        return new ChatViewHolder(itemView);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView profileImage;
        public TextView dateTime, lastMessage, name,notificationCount;
        public LinearLayout notificationLayout;
        public ChatViewHolder(View v) {
            super(v);
            profileImage = v.findViewById(R.id.img_profile);
            dateTime = v.findViewById(R.id.txt_date_time);
            name = v.findViewById(R.id.txt_name);
            lastMessage = v.findViewById(R.id.txt_last_message);
            notificationLayout=v.findViewById(R.id.lnr_notification_count);
            notificationCount=v.findViewById(R.id.txtNotificationCount);

        }
    }

    /**
     * Replaces the list and redraws all rows, because no finer change information is passed in.
     */
    public void setChats(List<ChatUser> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }
}
