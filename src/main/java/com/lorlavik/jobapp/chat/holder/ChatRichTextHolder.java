/*
 * Binds a chat text bubble whose message is rendered as HTML. It sets the time label (time only
 * for today, date and time otherwise), reports long presses on the bubble through onItemSelected
 * with the bound position, and shows a timer drawable for status 1 or a sent drawable otherwise.
 */
package com.lorlavik.jobapp.chat.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.callback.ItemListener;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.utils.DateUtils;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ChatRichTextHolder extends RecyclerView.ViewHolder {


   public EmojiconTextView messageText;


    TextView timeText;

    /**
     * Looked up in the constructor but not used in bind.
     */
    RelativeLayout rootLayout;

    ChatMessageView messageView;

    ImageView statusImage;

    public ChatRichTextHolder(View view) {
        super(view);


        messageText    =   view.findViewById(R.id.txt_message);

        timeText       =   view.findViewById(R.id.txt_time);

         rootLayout     =   view.findViewById(R.id.rl_root_view);

         messageView    =   view.findViewById(R.id.contentMessageChat);

         statusImage =   view.findViewById(R.id.img_status);

    }



    public void bind(final Context context, final int position,final ChatMessage chatMessage, final  ItemListener listener) {

        String createdAt= DateUtils.toLocalTime(chatMessage.getCreatedAt());
        String currentDateStr       =   DateUtils.getCurrentDate();
        String dateStr              =   DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");

        if (currentDateStr.equalsIgnoreCase(dateStr)){
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","hh:mm a"));
        }
        else {
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm:a"));
        }

        // Appending "" gives fromHtml a non-null string, so a null message becomes the text
        // "null". HTML tags in the message are rendered as styled text.
        messageText.setText(Html.fromHtml(chatMessage.getMessage()+""));


        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                  // The position is the one captured at bind time, and returning true consumes the
                  // long press.
                  listener.onItemSelected(position);
                return true;
            }
        });



        // Only status 1 gets the timer drawable; any other value gets sent.
        if (chatMessage.getMsgStatus() == 1){
            statusImage.setImageResource(R.drawable.timer);
        }
        else {
            statusImage.setImageResource(R.drawable.sent);
        }

    }




    }
