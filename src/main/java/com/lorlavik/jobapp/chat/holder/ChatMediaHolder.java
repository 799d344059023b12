/*
 * Binds a chat row that holds media inside a message bubble with a delivery-status icon. Before
 * binding it cancels any image load left from a recycled row and clears the picture. Paths
 * containing "/storage/" are loaded as local files, other images by URL, and non-image files get a
 * PDF or Word icon. Clicks open images or documents the same way as the plain attachment row. A
 * long press on the bubble or the image reports onItemSelected.
 */
package com.lorlavik.jobapp.chat.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.ZoomableImageActivity;
import com.lorlavik.jobapp.callback.ItemListener;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ChatMediaHolder extends RecyclerView.ViewHolder {


    public ImageView attachmentImage;

    /**
     * Bubble container that receives the long-press listener.
     */
    ChatMessageView messageView;

    /**
     * Shows the timer or sent drawable chosen from the message status.
     */
    ImageView statusImage;

    public TextView  timeText;

    public ChatMediaHolder(View view) {
        super(view);
        timeText       =   view.findViewById(R.id.txt_time);

        attachmentImage =   view.findViewById(R.id.img_chat);

        messageView     =   view.findViewById(R.id.contentMessageChat);

        statusImage =   view.findViewById(R.id.img_status);
    }



    public void bind(final Context context, final int position, final ChatMessage chatMessage, final ItemListener listener) {

        // Today's messages show only the time; older ones add the date, using the same rule as the
        // other chat holders.
        String createdAt= DateUtils.toLocalTime(chatMessage.getCreatedAt());
        String currentDateStr       =   DateUtils.getCurrentDate();
        String dateStr              =   DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");

        if (currentDateStr.equalsIgnoreCase(dateStr)){
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","hh:mm a"));
        }
        else {
            timeText.setText(DateUtils.formatDate(createdAt,"yyyy-MM-dd HH:mm:ss","dd MMM yyyy hh:mm:a"));
        }


        // A recycled row drops the earlier message's pending load and picture first.
        Picasso.get().cancelRequest(attachmentImage);
        attachmentImage.setImageDrawable(null);
        if (!StringUtils.isEmpty(chatMessage.getMedia())){


            if (FileTypeUtils.isImageFile(chatMessage.getMedia())){


                String mediaPath   =   chatMessage.getMedia();



                // A path containing "/storage/" is treated as a file on the device and loaded
                // through File. Anything else goes to Picasso as a URL string.
                if (mediaPath.contains("/storage/")){

                        // Any exception while building or loading the file is printed, and the
                        // image view stays empty.
                        try {

                            File file    =   new File(mediaPath);

                            // If that local file no longer exists, the image view stays empty.
                            if (file.exists()){

                                Picasso.get().load(file).into(attachmentImage);


                            }


                        }catch (Exception e){
                            e.printStackTrace();

                        }

                }
                else {
                    Picasso.get().load(mediaPath).into(attachmentImage);

                }


            }else {
                // File type 1 gets the PDF icon; every other type gets the Word icon.
                attachmentImage.setImageResource(FileTypeUtils.getFileType(chatMessage.getMedia()) == 1 ? R.drawable.icons_attach_pdf : R.drawable.icons_attach_word);
            }


        }

        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mediaUrl       =  chatMessage.getMedia();


                if (FileTypeUtils.isImageFile(chatMessage.getMedia())){
                    Intent intent=new Intent(context,ZoomableImageActivity.class);
                    intent.putExtra("URL",mediaUrl);
                    context.startActivity(intent);
                }else {


                    // Takes the text after the last '/' as the file name, for example "a/b/cv.doc"
                    // gives "cv.doc".
                    String fileName        =  chatMessage.getMedia().substring(chatMessage.getMedia().lastIndexOf('/') + 1);

                    File file              =   new File(ChatListingActivity.getAppFilePath(fileName));

                    if (file.exists()){

                        try {

                            Intent i = new Intent(Intent.ACTION_VIEW);

                            int fileType           =    FileTypeUtils.getFileType(mediaUrl);
                            // Needs the authority declared in the manifest and a file under its
                            // configured paths; a mismatch throws and ends in the toast below.
                            Uri mUri = FileProvider.getUriForFile(context, "com.lorlavik.jobapp.provider", file);
                            if (fileType == 1 ) {

                                i.setDataAndType(mUri, "application/pdf");

                            } else {

                                i.setDataAndType(mUri, "application/msword");
                            }
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(context, "Application not found to open file, Please Install from Play Store", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {
                        // When no local copy exists, the listener is told the position captured at
                        // bind time.
                        listener.onItemViewed(position);
                    }
                }
            }
        });



        // Returning true consumes the long press, so the click listener does not also fire for the
        // same touch.
        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                listener.onItemSelected(position);
                return true;
            }
        });

        attachmentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                listener.onItemSelected(position);
                return true;
            }
        });

        // A status of exactly 1 shows the timer drawable; every other value shows the sent
        // drawable.
        if (chatMessage.getMsgStatus() == 1){
            statusImage.setImageResource(R.drawable.timer);
        }
        else {
            statusImage.setImageResource(R.drawable.sent);
        }

    }




    }
