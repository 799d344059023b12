/*
 * Binds a plain chat text bubble with no listeners or status icon. The time label shows only the
 * time for messages from today and the date with the time for older ones. The message text is set
 * as is, without HTML parsing.
 */
package com.lorlavik.jobapp.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.utils.DateUtils;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class ChatTextHolder extends RecyclerView.ViewHolder {


   public EmojiconTextView messageText;


    TextView timeText;

    public ChatTextHolder(View view) {
        super(view);
        messageText    =   view.findViewById(R.id.txt_message);

        timeText       =   view.findViewById(R.id.txt_time);
    }



    public void bind(final Context context, final int position,final ChatMessage chatMessage) {

        // The server timestamp is converted to local time before its date is compared with today's
        // date.
        String createdAt= DateUtils.toLocalTime(chatMessage.getCreatedAt());
        String currentDateStr       =   DateUtils.getCurrentDate();
        String dateStr              =   DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");

        if (currentDateStr.equalsIgnoreCase(dateStr)){
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","hh:mm a"));
        }
        else {
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm a"));
        }

        // String concatenation turns a null message into the text "null" instead of throwing.
        messageText.setText("" + chatMessage.getMessage());




    }




    }
