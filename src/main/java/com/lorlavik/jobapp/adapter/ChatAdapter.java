/*
 * Renders a chat conversation in a RecyclerView, choosing each row's layout and holder from the
 * ChatMessage's message type. getItemViewType returns that type, and onCreateViewHolder maps it to
 * an incoming or outgoing layout and one of four holder classes. onBindViewHolder then hands the
 * message to the matching holder's bind method by checking the holder's class. The ItemListener
 * from setCallback is passed to holders at bind time, so it should be set before rows are bound.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.chat.holder.AttachmentHolder;
import com.lorlavik.jobapp.chat.holder.ChatMediaHolder;
import com.lorlavik.jobapp.chat.holder.ChatRichTextHolder;
import com.lorlavik.jobapp.chat.holder.ChatTextHolder;
import com.lorlavik.jobapp.callback.ItemListener;
import com.lorlavik.jobapp.database.ChatMessage;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // chat
    private Context context;
    private List<ChatMessage> messages;

    // callback
    private ItemListener callback;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;

    }

    public void setCallback(ItemListener callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The stored message type doubles as the view type, so its values must match the cases in
     * onCreateViewHolder; for example, a message of type 5 is drawn with the outgoing image
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMessageType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Plain incoming text holders are bound without the callback; the attachment, media and
        // rich-text holders receive it.
        if (viewHolder instanceof ChatTextHolder) {
            ((ChatTextHolder) viewHolder).bind(context, position, messages.get(position));
        } else if (viewHolder instanceof AttachmentHolder) {
            ((AttachmentHolder) viewHolder).bind(context, position, messages.get(position), callback);
        } else if (viewHolder instanceof ChatMediaHolder) {
            ((ChatMediaHolder) viewHolder).bind(context, position, messages.get(position), callback);
        } else if (viewHolder instanceof ChatRichTextHolder) {
            ((ChatRichTextHolder) viewHolder).bind(context, position, messages.get(position), callback);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // The inflater is taken from the context passed to the constructor, not from the parent
        // view group.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;

        // 1-3 are incoming messages, 4-6 outgoing ones
        switch (viewType) {

            case 1: {
                itemView = inflater.inflate(R.layout.layout_text_msg_in, viewGroup, false);
                holder = new ChatTextHolder(itemView);
                break;
            }
            // Types 2 and 3 use the same incoming image layout and AttachmentHolder, so this
            // adapter draws them the same way.
            case 2: {
                itemView = inflater.inflate(R.layout.layout_image_msg_in, viewGroup, false);
                holder = new AttachmentHolder(itemView);
                break;
            }
            case 3: {
                itemView = inflater.inflate(R.layout.layout_image_msg_in, viewGroup, false);
                holder = new AttachmentHolder(itemView);
                break;
            }
            // Outgoing text uses ChatRichTextHolder, while incoming text uses ChatTextHolder.
            case 4: {
                itemView = inflater.inflate(R.layout.layout_text_msg_out, viewGroup, false);
                holder = new ChatRichTextHolder(itemView);
                break;
            }
            // Types 5 and 6 both use the outgoing image layout with ChatMediaHolder.
            case 5: {
                itemView = inflater.inflate(R.layout.layout_image_msg_out, viewGroup, false);
                holder = new ChatMediaHolder(itemView);
                break;
            }
            case 6: {
                itemView = inflater.inflate(R.layout.layout_image_msg_out, viewGroup, false);
                holder = new ChatMediaHolder(itemView);
                break;
            }
        }

        return holder;
    }

    /**
     * Replaces the message list and redraws every row; view types are read again from the new
     * messages.
     */
    public void setMessages(List<ChatMessage> chats) {
        this.messages = chats;
        notifyDataSetChanged();
    }
}
