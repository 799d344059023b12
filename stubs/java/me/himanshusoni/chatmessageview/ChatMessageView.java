package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for me.himanshusoni.chatmessageview.ChatMessageView (no registry serves it): a chat
 * bubble, i.e. a container that draws a rounded background behind its children, padded inside.
 * A background set in the layout is kept.
 */
public class ChatMessageView extends RelativeLayout {

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            // The bubble is a rounded box of fixed color with no pointing arrow, and the library's
            // cmv_ attributes are not read.
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(0xFFE8F5E9);
            bubble.setCornerRadius(12 * density);
            setBackground(bubble);
        }
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int padding = (int) (8 * density);
            setPadding(padding, padding, padding, padding);
        }
    }
}
